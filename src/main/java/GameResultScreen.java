import javax.microedition.lcdui.Form;

/** The screen shown while a score is sent to the score server. */
public final class GameResultScreen extends Form {
	public GameResultScreen() {
		super("Submit Your Score");
		append("Sending your score...");
	}

	/** Sets the submission going; ScoreSubmitForm.run returns to the canvas when it ends. */
	public final void start() {
		UraniumIncMIDlet.instance.scoreForm.startSubmission();
	}

	/** Ends the wait once the server has answered or the connection failed. */
	public final void finish() {
		// Clears the waiting text so only "Done" shows.
		deleteAll();
		append("Done");
	}
}
