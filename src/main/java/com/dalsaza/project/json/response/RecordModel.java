/*
 * Bean for one recording: an id, a Chinese and an English phrase, and the recorded file's path,
 * each private and reached only through its getter and setter, which store and return values
 * unchanged.
 */
package com.dalsaza.project.json.response;

public class RecordModel {
  private int id;
  private String phraseCN;
  private String phraseEN;
  private String record_path;
public int getId() {
	return id;
}
public void setId(int id) {
	this.id = id;
}
public String getPhraseCN() {
	return phraseCN;
}
public void setPhraseCN(String phraseCN) {
	this.phraseCN = phraseCN;
}
public String getPhraseEN() {
	return phraseEN;
}
public void setPhraseEN(String phraseEN) {
	this.phraseEN = phraseEN;
}
public String getRecord_path() {
	return record_path;
}
public void setRecord_path(String record_path) {
	this.record_path = record_path;
}
  
}
