/*
 * Collects a player's name and e-mail, inserts the current score into a five-entry local top-score
 * table, stores that table as one delimited string in a record store, and submits the score over
 * HTTP on a background thread. On OK, commandAction validates the fields, calls saveGame and shows
 * a GameResultScreen; startSubmission launches run, which sends the request and then returns to
 * the game canvas. loadGame restores gameData, creating a default record when the store is empty.
 * The static recordStore is shared by saveGame, loadGame and closeRecordStore and is nulled after
 * each use.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements Runnable, CommandListener {
	private static UraniumIncMIDlet midlet;

	static int score = 0;

	private int responseCode;

	private HttpConnection connection;

	private static RecordStore recordStore;

	/**
	 * Serialized top-score table kept in record 1; saveGame rebuilds it from the menuScreen arrays
	 * and loadGame reads it back.
	 */
	static String gameData = "0%A!B";

	private TextField nameField;

	private TextField emailField;

	private Command cancelCommand;

	private Command okCommand;

	private Thread thread;

	public ScoreSubmitForm() {
		super("Submit Your Score");

		midlet = UraniumIncMIDlet.instance;

		/* Create commands and items */
		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		// Both fields start as a single space, so they are not empty unless the player clears them
		// or stored player details replace them.
		nameField = new TextField("Name:", " ", 15, TextField.ANY);
		emailField = new TextField("Email:", " ", 30, TextField.ANY);

		if (UraniumIncMIDlet.playerName != null) {
			nameField.setString(UraniumIncMIDlet.playerName);
			System.out.println("name=" + UraniumIncMIDlet.playerName);
		}

		if (UraniumIncMIDlet.playerEmail != null) {
			emailField.setString(UraniumIncMIDlet.playerEmail);
			System.out.println("email=" + UraniumIncMIDlet.playerEmail);
		}

		/* Add command and items */
		addCommand(okCommand);
		addCommand(cancelCommand);
		append(nameField);
		append(emailField);

		/* Set command listener */
		setCommandListener(this);

	}

	/* Make a network thread for each submission */
	public final void startSubmission() {
		thread = new Thread(this);
		thread.start();
	}

	/* Execute when user selects a command */
	public final void commandAction(Command command, Displayable displayable) {
		/* User hit ok */
		if (command == okCommand) {
			UraniumIncMIDlet.playerName = nameField.getString();
			UraniumIncMIDlet.playerEmail = emailField.getString();

			if (UraniumIncMIDlet.playerName.equals("")
					|| UraniumIncMIDlet.playerName == null
					|| UraniumIncMIDlet.playerEmail.equals("")
					|| UraniumIncMIDlet.playerEmail == null) {
				append("Please fill in name and e-mail\n");
			} else {
				saveGame();
				append("Name:" + UraniumIncMIDlet.playerName + "\nEmail: "
						+ UraniumIncMIDlet.playerEmail + "\nScore: " + score
						+ "\n");
				midlet.resultScreen = new GameResultScreen();
				midlet.resultScreen.start();
				UraniumIncMIDlet.display.setCurrent(midlet.resultScreen);
			}

		} else if (command == cancelCommand) {
			// Cancel returns to the canvas with menu state 2 and saves nothing.
			UraniumIncMIDlet.menuScreen.state = 2;
			UraniumIncMIDlet.display.setCurrent(UraniumIncMIDlet.canvas);
		}
	}

	/* Set the data in the RecordStore */
	public final void saveGame() {
		System.out.println("saveGame is called...");

		boolean changed = false;

		int current = ScoreSubmitForm.score;
		String currentName = UraniumIncMIDlet.playerName;

		// At the first slot whose score is lower, the new entry takes its place and the displaced
		// entry is carried down, so the table stays descending and the fifth entry drops off;
		// equal scores are not displaced. Example: 50,40,30,20,10 with current 35 gives
		// 50,40,35,30,20.
		for (int index = 0; index < 5; index++) {
			if (UraniumIncMIDlet.menuScreen.topScores[index] < current) {
				changed = true;
				int temp = UraniumIncMIDlet.menuScreen.topScores[index];
				UraniumIncMIDlet.menuScreen.topScores[index] = current;
				current = temp;

				String tempname = UraniumIncMIDlet.menuScreen.topNames[index];
				UraniumIncMIDlet.menuScreen.topNames[index] = currentName;
				currentName = tempname;
			}
		}
		// Each name and score is followed by its own separator character, in the same layout as
		// the default record written by loadGame, then player name, e-mail and country.
		ScoreSubmitForm.gameData = UraniumIncMIDlet.menuScreen.topNames[0]
				+ "@" + UraniumIncMIDlet.menuScreen.topScores[0] + "/"
				+ UraniumIncMIDlet.menuScreen.topNames[1] + "*"
				+ UraniumIncMIDlet.menuScreen.topScores[1] + "~"
				+ UraniumIncMIDlet.menuScreen.topNames[2] + "^"
				+ UraniumIncMIDlet.menuScreen.topScores[2] + "("
				+ UraniumIncMIDlet.menuScreen.topNames[3] + ")"
				+ UraniumIncMIDlet.menuScreen.topScores[3] + "!"
				+ UraniumIncMIDlet.menuScreen.topNames[4] + "#"
				+ UraniumIncMIDlet.menuScreen.topScores[4] + "%"
				+ UraniumIncMIDlet.playerName + "&" + UraniumIncMIDlet.playerEmail + "$"+ UraniumIncMIDlet.playerCountry+"+";

		try {
			byte[] buffer;

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream daos = new DataOutputStream(baos);

				// writeUTF prefixes a two-byte length so readUTF in loadGame can recover the
				// string; a string longer than 65535 encoded bytes throws here.
				daos.writeUTF(ScoreSubmitForm.gameData);

				buffer = baos.toByteArray();

				daos.close();
			} catch (IOException ioe) {
				// Rethrown as RecordStoreException so the single outer handler closes the store.
				throw new RecordStoreException();
			}

			recordStore = RecordStore.openRecordStore("UranimInc", true);
			// Overwrites record 1, which loadGame adds to an empty store; if that record does not
			// exist, setRecord throws and the catch below closes the store without saving.
			recordStore.setRecord(1, buffer, 0, buffer.length);
			closeRecordStore();

		} catch (RecordStoreException rse) {
			/* Data loss */
			closeRecordStore();
		}
	}

	/* Get the data in the RecordStore */
	static void loadGame() {
		System.out.println("getRecord called...");
		try {
			recordStore = RecordStore.openRecordStore("UranimInc", true);

			// An empty store gets a default table with placeholder names and zero scores, added as
			// the first record so that it takes record ID 1, the ID used by later reads and by
			// saveGame.
			if (recordStore.getNumRecords() == 0) /* Initial state */{
				byte[] buffer;

				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);

					ScoreSubmitForm.gameData = "A@0/B*0~C^0(D)0!E#0%&$+";

					dos.writeUTF(ScoreSubmitForm.gameData);

					buffer = baos.toByteArray();

					dos.close();
				} catch (IOException ioe) {
					System.out.println(ioe);
					throw new RecordStoreException();
				}

				recordStore.addRecord(buffer, 0, buffer.length);
			} else {
				byte[] buffer;

				if ((buffer = recordStore.getRecord(1)) != null) {
					try {
						ByteArrayInputStream bais = new ByteArrayInputStream(
								buffer);
						DataInputStream dais = new DataInputStream(bais);

						ScoreSubmitForm.gameData = dais.readUTF();
						System.out.println("gameData=" + gameData);

						dais.close();

						/* No empty values */
						if (ScoreSubmitForm.gameData.equals("")) {
							// An empty stored string is replaced by the default table so the
							// separator layout is present.
							ScoreSubmitForm.gameData = "A@0/B*0~C^0(D)0!E#0%&$+";
						}
					}

					catch (IOException ioe) {
					}
				}
			}
		} catch (RecordStoreException rse) {
			System.out.println(rse);
		}

		closeRecordStore();
	}

	/* Close the RecordStore */
	private static void closeRecordStore() {
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException rse) {
			}

			// Nulling the field makes a repeated close a no-op and lets the next open start fresh.
			recordStore = null;
		}
	}

	/* A value as it may stand in a URL query: UTF-8, percent-encoded */
	static String encode(String value) {
		// The 0x100 bit keeps a leading zero in the hex digits: byte 0x0A gives "10a", trimmed to
		// %0A; "a b" becomes a%20b. If UTF-8 is unsupported, the result is empty.
		StringBuffer encoded = new StringBuffer();
		try {
			byte[] bytes = value.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xff;
				// Only letters, digits and - _ . ~ pass through unchanged; every other byte,
				// including each byte of a multi-byte character, is percent-encoded.
				if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) != -1)
					encoded.append((char) b);
				else
					encoded.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
			}
		} catch (IOException e) {
		}
		return encoded.toString();
	}

	/* Submit the score to the server, then return to the game canvas */
	public final void run() {
		append("Please wait while retrieving online scores...");

		try {
			System.out.println("midlet.newlyname="
					+ UraniumIncMIDlet.playerName);
			System.out.println("midlet.newlycountry="
					+ UraniumIncMIDlet.playerCountry);
			System.out.println("midlet.newlyemai="
					+ UraniumIncMIDlet.playerEmail);
			// Spaces in the name become underscores before encoding, so the name carries no %20;
			// the score goes in as a plain integer.
			connection = (HttpConnection) Connector
					.open("http://www.scores.example/backend/scoresubmission.asp?game=UraniumInc&name="
							+ encode(UraniumIncMIDlet.playerName.replace(' ', '_'))
									+ "&score=" + ScoreSubmitForm.score
									+ "&series=N60" + "&email="
									+ encode(UraniumIncMIDlet.playerEmail) + "&country="
									+ encode(UraniumIncMIDlet.playerCountry));

			// Asking for the status code sends the request; the response body is not read.
			responseCode = connection.getResponseCode();
			System.out.println("xxxxxxxxxxxxx:" + responseCode);

			/* Clean up */
			while (size() > 0)
				delete(size() - 1);
			
			removeCommand(okCommand);
		}

		catch (Exception e) {
			e.printStackTrace();

			while (size() >= 1)
				delete(size() - 1);
			append("Connection Failed\n");
		}

		finally {
			if (connection != null)
				try {
					connection.close();
				} catch (IOException e) {
				}
			// Whether or not the request succeeded, the player returns to the canvas with menu
			// state 2; midlet.resultScreen must already be set, as commandAction does before this
			// thread starts.
			UraniumIncMIDlet.menuScreen.state = 2;
			midlet.resultScreen.finish();
			UraniumIncMIDlet.display.setCurrent(UraniumIncMIDlet.canvas);
		}
	}
}
