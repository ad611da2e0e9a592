/*
 * Pairs a spoken-evaluation score with the path of the recording it scored; unlike most beans
 * beside it, it does not implement Serializable.
 */
package com.dalsaza.project.entity;

public class OralEvaluationData {
	private int score_oralevaluation;
	private String recorder_path;
	public int getScore_oralevaluation() {
		return score_oralevaluation;
	}

	public void setScore_oralevaluation(int score_oralevaluation) {
		this.score_oralevaluation = score_oralevaluation;
	}

	public String getRecorder_path() {
		return recorder_path;
	}
	public void setRecorder_path(String recorder_path) {
		this.recorder_path = recorder_path;
	}
}
