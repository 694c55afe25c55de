package com.teltario.ctc.speech.application;

/**
 * Stand-in for the speech engine's name input. There is no microphone behind it, so starting it
 * only keeps what it is given and no name ever arrives.
 */
public class UserNameInput {
	private NameResultListener listener;
	private String prompt;
	private int maxTries;

	public interface NameResultListener {
		void onPartialNameResult(String result);
		void onCompleteNameResult(UserName name);
	}

	public static class UserName {
		private String firstName;
		private String middleName;
		private String lastName;

		public String getFirstName() {
			return firstName;
		}

		public String getMiddleName() {
			return middleName;
		}

		public String getLastName() {
			return lastName;
		}
	}

	public void setNameResultListener(NameResultListener listener) {
		this.listener = listener;
	}

	public void startWithName(String prompt, int maxTries) {
		this.prompt = prompt;
		this.maxTries = maxTries;
	}
}
