/*
 * Plain data holder for one app entry, with public fields and a toString that prints each of them
 * on one line.
 */
package com.dalsaza.project.json.response;

public class AppModel {

public int ID;
public String Name;
/**
 * Url starts as an empty string rather than null, so an unset link prints as nothing after Url=.
 */
public String Url  = "";
public String IconUrl;
public String Content;
       @Override
        public String toString() {
                return "NoticeModel [ID=" + ID + ", Name=" + Name + ", Url="
                                + Url + ", IconUrl=" + IconUrl + ", Content=" + Content + "]";
        }

}
