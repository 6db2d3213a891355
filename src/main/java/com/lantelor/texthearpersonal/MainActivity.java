/*
 * Runs a continuous speech recognizer and splices its partial and final results into an editable
 * note, deciding capitals and spacing from up to ten characters left of the insertion point. A
 * partial result is remembered by its start (lastCaretPosition) and length (pendingInsertLength),
 * so each later partial replaces it; a final result adds a newline and clears that state. Notes
 * are saved as .txt files in app-private storage, and the note's name, text and caret also go to
 * shared preferences in onPause, for onResume to restore. startListening may mute the music stream
 * and starts silenceTimer; stopListening reverses both, and the timer's finish stops listening
 * when auto-stop is on.
 */
package com.lantelor.texthearpersonal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.util.files.FileHelper;
import com.cyrerix.continuousspeechrecognitizer.AudioWaveView;
import com.cyrerix.continuousspeechrecognitizer.ContinuousRecognizer;
import com.cyrerix.continuousspeechrecognitizer.ContinuousRecognizerListener;
import com.cyrerix.continuousspeechrecognitizer.LanguageList;
import com.cyrerix.customprototypes.CEditText;
import com.cyrerix.customprototypes.InstructionsDialog;
import com.cyrerix.text.TextNormalizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
						NavigationView.OnNavigationItemSelectedListener,
					    ContinuousRecognizerListener,
						CEditText.BackPressListener,
						ListPickerDialog.PickerListener
{
	/**
	 * Strings after which a new word gets no leading space, tested by endsWithOpener against the
	 * end of the left context; " " and "\n" are included, so text already ending in whitespace
	 * gets no extra space.
	 */
	private static List<String> openingTokens = Arrays.asList(				" "
			,            "\n"
			,            " ("
			,            " {"
			,            " ["
			,            "“"
			,            " '"
	);

	public String getMarkText(Button button) {
		return button.getText().toString();
	}

	/**
	 * Click handler bound from the layout: the button's own label is handed to recognizer.addMark,
	 * and views that are not Buttons are ignored.
	 */
	public void handleMarkButtonClick(View view) {
		if (view instanceof Button) {
			Button clickedButton = (Button)view;
			recognizer.addMark(getMarkText(clickedButton));
		}
	}

	public void handleBackspaceButtonClick(View view) {
		if (view instanceof Button) {
			Button clickedButton = (Button)view;
		}
	}

	/**
	 * When inserted text starts with any of these, startsWithCloser suppresses the leading space,
	 * so "," or ")" attaches to the previous word; leading whitespace counts too.
	 */
	private static List<String> closingTokens = Arrays.asList(				" "
			,            "\n"
			,            "."
			,            ","
			,            "?"
			,            "!"
			,            ":"
			,            ";"
			,            ")"
			,            "}"
			,            "]"
			,            "”"
			,            "'"
	);

	/**
	 * Created in onCreate and restarted after every result, so it measures the time since the last
	 * result rather than since listening began.
	 */
	private CountDownTimer silenceTimer = null;

	private String currentSessionName;
	private String languageCode;
	private String languageName;

	private ProgressBar spinner;
	private AudioWaveView audioWaveView;
	private FloatingActionButton fab;
	private FloatingActionButton fabStop;

	private Menu menu;

	private LinearLayout buttonsContainer;
	private RelativeLayout topContainer;

	private ContinuousRecognizer recognizer;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private AudioManager audioManager = null;
	/**
	 * True when the music volume was 0 when last sampled; startListening then does not mute and
	 * stopListening does not unmute, so a stream the user had silenced is left silent.
	 */
	private Boolean wasSilenced;
	private int originalVolume;
	private Boolean autoSaveMode;
	private Boolean openLastSessionMode;
	private Boolean beepMode;
	private Toolbar toolbar;
	private CEditText resultsEditor;
	private LanguageList languageConfig = new LanguageList();

	/**
	 * Set in loadPreferences as the negation of the key_should_beep preference; when true,
	 * startListening mutes the music stream.
	 */
	private Boolean shouldBeep = true;

	/**
	 * Start of the partial result currently in the editor; with pendingInsertLength it marks the
	 * span that the next result deletes and rewrites.
	 */
	private int lastCaretPosition = 0;

	/**
	 * Length of the last partial insert as returned by insertText, including any leading space it
	 * added.
	 */
	private int pendingInsertLength = 0;

	/**
	 * True when no partial is pending, so the next result goes at the end of the text rather than
	 * over the old partial span.
	 */
	private Boolean caretAtEnd = true;

	private Boolean keyboardShown = false;

	/**
	 * Assumed true until onCreate checks RECORD_AUDIO; onRequestPermissionsResult updates it and
	 * startOrPauseListener reads it.
	 */
	private Boolean micPermissionGranted = true;

	/**
	 * Deletes insertionLength characters at insertPosition, inserts the normalized text there and
	 * returns the inserted length, which callers keep as pendingInsertLength so the next call
	 * removes exactly this text. Example, if normalization changes nothing: with a left context
	 * ending in ".", "hello" becomes " Hello" when capitalization is allowed, because "." ends a
	 * sentence but is not an opener, and 6 is returned.
	 */
	private int insertText(String text, int insertPosition, int insertionLength, Boolean capitalizationAllowed){

		// The span to delete must lie inside the current text; otherwise nothing changes and 0 is
		// returned, so the next partial deletes nothing.
		if (resultsEditor.getText().toString().length() < insertPosition + insertionLength) {
			return 0;
		}

		resultsEditor.getEditableText().delete(insertPosition, insertPosition + insertionLength);

		// Capitalize the text if it's the first word or there's punctuation

		String textBeforeInsertionPoint = resultsEditor.getText().toString().substring(Math.max(0, insertPosition - 10), insertPosition);

		String textToInsert = text;
		// A lone space is inserted as it is, with no normalization, case change or added space.
		if(!text.equals(" ")) {
			textToInsert = TextNormalizer.preprocess(text);
			textToInsert = TextNormalizer.normalize(textToInsert);

			Boolean needsSpaceBeforeWord;
			Boolean isAfterSentenceEnd;
			// An empty context means the insertion is at the very start of the text: capitalize,
			// no space before.
			if(textBeforeInsertionPoint.length() == 0){
				isAfterSentenceEnd = true;
				needsSpaceBeforeWord = false;
			}
			else{
				isAfterSentenceEnd = endsSentence(textBeforeInsertionPoint);
				if(endsWithOpener(textBeforeInsertionPoint) || startsWithCloser(textToInsert)){
					needsSpaceBeforeWord = false;
				}
				else {
					needsSpaceBeforeWord = true;
				}
			}

			// Any case not capitalized is passed through decapitalize, which lowercases the first
			// character unless the text starts with "I " or "I'".
			if(isAfterSentenceEnd && capitalizationAllowed) {
				textToInsert = capitalize(textToInsert);
			}
			else{
				textToInsert = decapitalize(textToInsert);
			}

			if(needsSpaceBeforeWord){
				textToInsert = " " + textToInsert;
			}
		}

		resultsEditor.getEditableText().insert(insertPosition, textToInsert);

		// The count includes an added leading space, so replacing this partial later removes that
		// space as well.
		return textToInsert.length();
	}


	/**
	 * Tests whether the string begins with any prefix; indexOf(prefix) == 0 gives the same answer
	 * as startsWith, only scanning further on a miss.
	 */
	private Boolean startsWithAny(String string, List<String> prefixes){
		Boolean startsWithPrefix = false;
		for (String prefix : prefixes) {
			if (string.indexOf(prefix) == 0) {
				startsWithPrefix = true;
				break;
			}
		}
		return startsWithPrefix;
	}

	/**
	 * When the normalized left context ends with any of these, the next word is capitalized; "\n"
	 * is one of them, so each line after a final result starts with a capital.
	 */
	private static List<String> sentenceEndTokens = Arrays.asList(				"\n"
			,            "."
			,            ":"
			,            "?"
			,            "!"
			,            ":-)"
			,            ":-("
	);

	/**
	 * Text starting with the word "I" keeps its capital in decapitalize.
	 */
	private static List<String> firstPersonPrefixes = Arrays.asList(
		"I "
		,"I'"
	);

	/**
	 * true gives white text on a black top container and false the reverse; loadPreferences passes
	 * the dark-theme preference.
	 */
	private void applyTheme(boolean on){
		View topContainerView = findViewById(R.id.topContainer);
		if(on) {
			topContainerView.setBackgroundColor(Color.rgb(0, 0, 0));
			resultsEditor.setTextColor(Color.rgb(255, 255, 255));
		}
		else{
			topContainerView.setBackgroundColor(Color.rgb(255, 255, 255));
			resultsEditor.setTextColor(Color.rgb(0, 0, 0));
		}
	}

	/**
	 * Gives the number of characters deleteBackward removes. Trailing spaces win: "ab  " gives 2,
	 * the spaces only. Without them, the last space-separated word counts: "x ab" gives 2. An
	 * empty context splits into one empty item and gives 0.
	 */
	private static int getCurrentWordLength(String leftContext){
		int numberOfSpacesDeleted = 0;
		String leftContextRemainder;

		leftContextRemainder = leftContext;
		// Only the part after the last newline is considered, so "x\nab" gives the word "ab"; a
		// newline right before the caret is itself the word, so "x\n" gives 1.
		if(leftContext.lastIndexOf("\n") != -1){
			// Math.min keeps a newline that is the last character, so the remainder never becomes
			// empty because of it.
			leftContextRemainder = leftContext.substring(Math.min(leftContext.lastIndexOf("\n") + 1, leftContext.length() - 1));
		}

		while (leftContextRemainder.length() > 0
				&& leftContextRemainder.substring(leftContextRemainder.length() - 1).equals(" ")){
			leftContextRemainder = leftContextRemainder.substring(0, leftContextRemainder.length() - 1);
			numberOfSpacesDeleted += 1;
		}

		int lastWordLength = 0;
		// When spaces were trimmed, only the spaces are deleted and the word before them stays.
		if(numberOfSpacesDeleted == 0) {
			String[] lastWordItems = leftContextRemainder.split(" ");
			String lastWord;
			lastWord = lastWordItems[lastWordItems.length - 1];
			lastWordLength = lastWord.length();
		}
		else
		{
			lastWordLength = numberOfSpacesDeleted;
		}

		return lastWordLength;
	}

	/**
	 * Normalizes the context, then checks whether it ends with any sentence-end token; starting
	 * indexOf at length minus token length matches only a token sitting at the very end, e.g.
	 * "ok." ends with ".".
	 */
	private Boolean endsSentence(String context){
		String normalizedContext;
		Boolean contextEndsSentence = false;

		normalizedContext = TextNormalizer.normalize(context);

		int contextLength = normalizedContext.length();
		for (String sentenceEndToken : sentenceEndTokens) {
			if (contextLength >= sentenceEndToken.length()
					&&
					normalizedContext.indexOf(
							sentenceEndToken, normalizedContext.length() - sentenceEndToken.length()) != -1) {
				contextEndsSentence = true;
				break;
			}
		}

		return contextEndsSentence;
	}

	/**
	 * Same end-of-string test as endsSentence but on the raw context, e.g. "word (" ends with " ("
	 * and so takes no space.
	 */
	private Boolean endsWithOpener(String context){
		Boolean contextEndsWithOpener = false;

		int contextLength = context.length();
		for (String openingToken : openingTokens) {
			if (contextLength >= openingToken.length()
					&&
					context.indexOf(
							openingToken, context.length() - openingToken.length()) != -1) {
				contextEndsWithOpener = true;
				break;
			}
		}

		return contextEndsWithOpener;
	}
	/**
	 * Prefix test on the text about to be inserted, e.g. ", then" starts with "," and gets no
	 * space before it.
	 */
	private Boolean startsWithCloser(String context){
		Boolean contextStartsWithCloser = false;
		for (String closingToken : closingTokens) {
			if (context.indexOf(closingToken) == 0) {
				contextStartsWithCloser = true;
				break;
			}
		}
		return contextStartsWithCloser;
	}

	/**
	 * Uppercases only the first character; an empty string is returned as empty.
	 */
	private String capitalize(String context){
		String output = "";
		if(!(context.length() > 0)){
			return output;
		}
		if(context.length() > 1) {
			output = context.substring(0, 1).toUpperCase() + context.substring(1);
		}
		else{
			output = context.substring(0, 1).toUpperCase();
		}
		return output;
	}

	private String decapitalize(String context){
		String output = context;
		boolean needsCapitalization;

		if(!(context.length() > 0)){
			return output;
		}

		if(startsWithAny(output, firstPersonPrefixes)){
			needsCapitalization = true;
		}
		else {
			needsCapitalization = false;
		}

		if(!needsCapitalization) {
			if (context.length() > 1) {
				output = context.substring(0, 1).toLowerCase() + context.substring(1);
			} else {
				output = context.substring(0, 1).toLowerCase();
			}
		}
		return output;
	}

	private void applyEditorSettings(){
		resultsEditor.applyPreferences();
	}

	/**
	 * The volume is sampled here, after the recognizer starts, so a volume change between sessions
	 * is seen and stopListening restores only what this call found. silenceTimer must already
	 * exist, which onCreate ensures.
	 */
	private void startListening(){

		recognizer.startListening();

		fab.hide();

		fabStop.show();

		audioWaveView.setVisibility(View.VISIBLE);

		resultsEditor.setHint("");

		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		//detecting if already silenced
		wasSilenced = originalVolume == 0;

		// Keeps the screen on while listening; stopListening clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if(shouldBeep && !wasSilenced) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
			} else {
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
		}

		silenceTimer.start();
	}

	/**
	 * Called from pause, errors, session loads and the timer whether or not listening is active,
	 * hence the isListening check before stopping the recognizer.
	 */
	private void stopListening(){

		if (recognizer.isListening()) {
			recognizer.stopListening();
		}

		audioWaveView.setIsOn(false);
		audioWaveView.setVisibility(View.GONE);

		fab.show();

		fabStop.hide();

		spinner.setVisibility(View.GONE);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The unmute depends only on wasSilenced, not on shouldBeep.
		if(!wasSilenced) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
			} else {
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
		}

		if(silenceTimer != null){
			silenceTimer.cancel();
		}
	}


	public Boolean firstResume;

	/**
	 * Orange wave with the spinner hidden marks active listening; grey from showInactiveWave marks
	 * ended speech.
	 */
	private void showListeningState(){
		audioWaveView.setIsOn(true);
		audioWaveView.setOnColor(0xFFFF5715);
		spinner.setVisibility(View.GONE);
	}

	private void showLoadingState(){
		audioWaveView.setIsOn(false);
		spinner.setVisibility(View.VISIBLE);
	}

	@Override
	public void onListeningStarted() {
		showListeningState();
	}

	@Override
	public void onRecognizerLoading() {
		showLoadingState();
	}

	/**
	 * Non-positive amplitudes draw a flat wave; others are divided by 10 before being set, e.g. 5
	 * becomes 0.5.
	 */
	@Override
	public void onAmplitudeChanged(float rawAmplitude) {
		if (rawAmplitude <= 0) {
			audioWaveView.setAmplitudeNormalized(0);
		}
		else{
			audioWaveView.setAmplitudeNormalized(rawAmplitude / 10);
		}
	}

	/**
	 * Called by CEditText on back; brings back the buttons row that showKeyboard hides.
	 */
	@Override
	public void onBackPressed2() {
		buttonsContainer.setVisibility(View.VISIBLE);
		topContainer.invalidate();
	}

	@Override
	public void onSpeechEnded() {
		showInactiveWave();
	}

	public void showInactiveWave(){

		audioWaveView.setOnColor(0xFF888888);
	}

	/**
	 * Listening is stopped before the toast, so buttons, screen-on flag and volume are restored
	 * even after a failure.
	 */
	@Override
	public void onError(int error) {
		String errorMessage = ContinuousRecognizer.getErrorMessage(error);

		stopListening();

		Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Picker 1 is the language list, whose positions index the code and name arrays of
	 * languageConfig. Picker 2 is the session list: position 0 is "Back to Current" and does
	 * nothing, and other entries read "name, date", so split(",")[0] recovers the file name.
	 * Opened notes get a caret at their end.
	 */
	@Override
	public void onItemPicked(int pickerId, int pickerPosition) {
		switch(pickerId){
			case 1:
				setLanguage(languageConfig.getLanguageCodes()[pickerPosition], languageConfig.getLanguageNames()[pickerPosition]);
			break;
			case 2:
				if(pickerPosition != 0) {
					String fileContents = readFile(sessionFileNames[pickerPosition].split(",")[0] + ".txt");
					if(fileContents.equals("ERROR-OPENING-FILE")){
						Toast.makeText(this, "Oops, it seems like the file is corrupted...", Toast.LENGTH_SHORT).show();
					}
					else {
						loadSession(sessionFileNames[pickerPosition], fileContents, fileContents.length(), autoSaveMode);
					}
				}
			break;
		}
	}


	/**
	 * With no pending partial, the caret moves to the end and the insert starts there; otherwise
	 * the previous partial is rewritten in place. Example, if normalization changes nothing: text
	 * "Hi", partial "there" inserts " there" at 2 (length 6); partial "there you" then replaces
	 * those 6 characters with " there you" (length 10).
	 */
	@Override public void onPartialResult(String textToAppend) {
		if(caretAtEnd){
			int resultsTextLength = resultsEditor.getText().toString().length();
			resultsEditor.setSelection(resultsTextLength);
			int caretPosition = resultsEditor.getSelectionEnd();
			pendingInsertLength = insertText(textToAppend, caretPosition, 0, AppConfig.capitalizationEnabled);
			lastCaretPosition = caretPosition;
		}
		else{
			pendingInsertLength = insertText(textToAppend, lastCaretPosition, pendingInsertLength, AppConfig.capitalizationEnabled);
		}
		// From now on partials overwrite rather than append, until onFinalResult resets the flag.
		caretAtEnd = false;
		if(silenceTimer != null){
			silenceTimer.cancel();
		}
		silenceTimer.start();
	}

	/**
	 * Appends "\n" so the finished line is closed; as "\n" is both an opener and a sentence end,
	 * the next result gets no leading space and a capital. The final text overwrites any pending
	 * partial, then the partial state is cleared.
	 */
	@Override
	public void onFinalResult(String finalResult, float confidence) {
		String textToAppend = finalResult;

		int resultsTextLength = resultsEditor.getText().toString().length();
		resultsEditor.setSelection(resultsTextLength);

		textToAppend = textToAppend + "\n";

		if(caretAtEnd){
			int caretPosition = resultsEditor.getSelectionEnd();
			insertText(textToAppend, caretPosition, 0, AppConfig.capitalizationEnabled);
		}
		else{
			insertText(textToAppend, lastCaretPosition, pendingInsertLength, AppConfig.capitalizationEnabled);
		}
		pendingInsertLength = 0;
		caretAtEnd = true;
		if(silenceTimer != null){
			silenceTimer.cancel();
		}
		silenceTimer.start();
	}

	/**
	 * Saves both values and titles the menu item with the part before "-", e.g. "en-US" shows
	 * "en"; menu must already be set, so this can only run after onCreateOptionsMenu.
	 */
	public void setLanguage(String newLanguageCode, String newLanguageName){
		recognizer.setLanguage(newLanguageCode);
		prefsEditor.putString("languageCode", newLanguageCode);
		prefsEditor.putString("languageName", newLanguageName);
		prefsEditor.commit();
		menu.findItem(R.id.language).setTitle(newLanguageCode.split("-")[0]);
	}

	/**
	 * Saves first when auto-save is on, so the open note's file is current in the list.
	 */
	public void openSessionPicker(){
		if(autoSaveMode) {
			saveSession();
		}

		// Files are sorted newest first; the dates are compared as longs, since their millisecond
		// difference can overflow an int.
		File[] files = getFilesDir().listFiles();
		if(files != null && files.length > 1) {
			Arrays.sort(files, new Comparator() {
				public int compare(Object o1, Object o2) {
					return compareFiles((File) o1, (File) o2);
				}

				public int compareFiles(File file1, File file2) {
					return Long.compare(file2.lastModified(), file1.lastModified());
				}
			});
		}

		//exclude extensionless files
		int sessionCount = 0;
		for (int j = 0; j < files.length; j++) {
			if(files[j].getName().endsWith(".txt")) {
				if(!files[j].getName().equals("null.txt")) {
					sessionCount++;
				}
			}
		}
		// Index 0 is reserved for "Back to Current", so onItemPicked can treat every other
		// position as a note entry.
		sessionFileNames = new String[sessionCount + 1];
		sessionFileNames[0] = "Back to Current";

		// "dd-MMM" gives the day and short month; the rename filter allows no comma, so a renamed
		// note's name survives the later split(",").
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM");
		int fileCounter = 1;
		for (int i = 0; i < files.length; i++) {
			if(files[i].getName().endsWith(".txt")) {
				if(!files[i].getName().equals("null.txt")) {
					String date = df.format(files[i].lastModified());

					// split takes a regex, so the "." is escaped and the match is anchored at the
					// end: only the extension is cut off.
					sessionFileNames[fileCounter] = (files[i].getName().split("\\.txt$"))[0] + ", " + date;

					fileCounter++;
				}
			}
		}

		// Picker id 2 routes the choice to case 2 of onItemPicked.
		pickerDialog = new ListPickerDialog();
		pickerDialog.setPickerId(2);
		pickerDialog.setDialogTitle("Open File...");
		pickerDialog.setItems(sessionFileNames);
		pickerDialog.show(getSupportFragmentManager(), "filesPickerDialog");
	}

	/**
	 * E.g. counter 3 gives "Log-3".
	 */
	public String logName(int counter){
		return "Log-" + String.valueOf(counter);
	}

	/**
	 * The counter is raised first and saved in onPause, so each new note gets the next Log-N name;
	 * saveLast says whether the outgoing note is saved.
	 */
	public void newSession(boolean saveLast){
		sessionCounter++;
		loadSession(logName(sessionCounter), "", 0, saveLast);
		resultsEditor.setHint(R.string.hint);
	}

	/**
	 * The new name is committed to preferences at once and the .txt file on disk renamed through
	 * FileHelper, before currentSessionName changes.
	 */
	public void renameSession(String newName){
		String oldName = currentSessionName;
		prefsEditor.putString("lastSessionName", newName);
		prefsEditor.commit();

		toolbar.setTitle(newName);
		FileHelper.renameFile(this, FileHelper.toTxtFileName(oldName), FileHelper.toTxtFileName(newName));
		currentSessionName = newName;
	}

	/**
	 * Writes the editor text to "<name>.txt", replacing the old content. With no file and no text
	 * nothing is written, so empty new notes create no file; an existing file is rewritten even
	 * when empty. getBytes uses the platform default charset, which on Android is UTF-8, the
	 * encoding readFile uses.
	 */
	public void saveSession(){

		String currentSessionFileName = currentSessionName + ".txt";

		if(currentSessionName != null) {
			if (getFileStreamPath(currentSessionFileName).exists()
					|| resultsEditor.getText().toString().length() > 0) {
				try (FileOutputStream fOut = openFileOutput(currentSessionFileName, MODE_PRIVATE)) {
					fOut.write(resultsEditor.getText().toString().getBytes());
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Could not save the note.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Deleting the open note first starts a fresh note without saving, then deletes the file
	 * FileHelper finds by that name.
	 */
	public void confirmDelete(final String fileName){
		AlertDialog.Builder deleteConfirmationAlertBuilder = new AlertDialog.Builder(this);
		deleteConfirmationAlertBuilder.setPositiveButton("Yes, delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				if(fileName.equals(currentSessionName)){
					newSession(false);
				}
			 	FileHelper.deleteFile(FileHelper.findFile(MainActivity.this.getBaseContext(), fileName));
			}
		});
		deleteConfirmationAlertBuilder.setNegativeButton("No, cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		deleteConfirmationAlertBuilder.setTitle("!! Delete Note Forever?");
		deleteConfirmationAlertBuilder.setMessage("There is no way to restore the deleted content, so be careful.");
		AlertDialog deleteConfirmationDialog = deleteConfirmationAlertBuilder.create();
		deleteConfirmationDialog.show();
	}

	/**
	 * Reads the file as UTF-8 line by line and adds "\n" after each line, so "a\nb" comes back as
	 * "a\nb\n". Any exception yields the "ERROR-OPENING-FILE" string that onItemPicked tests for.
	 */
	public String readFile(String fileName){
		StringBuilder sb = new StringBuilder();
		String buf = null;
		try {
			FileInputStream fis = openFileInput(fileName);

			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");

			BufferedReader bufferedReader = new BufferedReader(isr);

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			bufferedReader.close();
			buf = sb.toString();
		}
		catch(Exception e) {
			e.printStackTrace();
			buf = "ERROR-OPENING-FILE";
		}
		return buf;
	}

	private String[] sessionFileNames;

	/**
	 * Wires views and listeners, asks for the microphone if needed, builds the recognizer with the
	 * saved language (default "en-US"), loads stored flags and counter, and creates the silence
	 * timer.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//hide status bar
		if(AppConfig.hideStatusBar){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startOrPauseListener(view);
			}
		});

		fabStop = (FloatingActionButton) findViewById(R.id.fab_stop);
		fabStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startOrPauseListener(view);
			}
		});

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this,           /* host Activity */
				drawer,         /* DrawerLayout object */
				toolbar,                  /* nav drawer icon to replace 'Up' caret */
				R.string.navigation_drawer_open,    /* "open drawer" description */
				R.string.navigation_drawer_close    /* "close drawer" description */
		);
		// The toggle and the listener below both receive drawer events.
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override public void onDrawerOpened(View drawerView) {
			}

			@Override public void onDrawerClosed(View drawerView) {
			}

			@Override public void onDrawerStateChanged(int newState) {
				// Hiding the keyboard while the drawer settles also restores the buttons row.
				if(newState == DrawerLayout.STATE_SETTLING){
			        hideKeyboard();
				}
			}

			@Override public void onDrawerSlide(View drawerView, float slideOffset) {
			}
		});

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

		navigationView.setNavigationItemSelectedListener(this);

		audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);

		spinner = (ProgressBar) findViewById(R.id.spinner);
		audioWaveView = (AudioWaveView) findViewById(R.id.audioWaveView);
		buttonsContainer = (LinearLayout) findViewById(R.id.buttonsContainer);
		topContainer = (RelativeLayout) findViewById(R.id.topContainer);

		prefs = getApplicationContext().getSharedPreferences("user-preferences", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		//request permissions
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
		// Request code 1 is the one onRequestPermissionsResult handles and the rationale dialog
		// reuses.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			micPermissionGranted = false;
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.RECORD_AUDIO},
					1);
		} else{
			micPermissionGranted = true;
		}

		languageCode = prefs.getString("languageCode", "en-US");
		languageName = prefs.getString("languageName", "English-US");

		recognizer = new ContinuousRecognizer(this, this, languageCode, true, true);

		resultsEditor = (CEditText) findViewById(R.id.finalResults);
		resultsEditor.setListener(this);

		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		//detecting if already silenced
		wasSilenced = originalVolume == 0;

		sessionCounter = prefs.getInt("lastSessionCounter", 0);

		loadBooleanPreferences();

		// firstResume is true for a launch without saved state, unless "was-last-activity-main" is
		// stored as false; onResume reads it once and clears it.
		if(savedInstanceState == null && prefs.getBoolean("was-last-activity-main", true)){
			firstResume = true;
		}
		else{
			firstResume = false;
		}

		// Runs autoStopMillis (60000 ms) with no-op ticks every half period; the auto-stop flag is
		// read only at finish, so a later preference change still applies.
		silenceTimer = new CountDownTimer(autoStopMillis, autoStopMillis / 2){
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if(autoStopEnabled && recognizer.isListening()) {
					stopListening();
				}
			}
		};

	}

	public void showLanguagePicker(){
		pickerDialog = new ListPickerDialog();
		pickerDialog.setPickerId(1);
		pickerDialog.setDialogTitle("Select Language");
		pickerDialog.setItems(languageConfig.getLanguageNames());
		pickerDialog.show(getSupportFragmentManager(), "languagePickerDialog");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// menu is stored before setLanguage, which needs it; setLanguage also passes the language
		// to the recognizer again and stores it.
		this.menu = menu;
		setLanguage(languageCode, languageName);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu action first stops active listening, so saves, loads and sharing act on settled
		// text.
		if(recognizer.isListening()){
			startOrPauseListener(fab);
		}

		switch(item.getItemId()){
			case R.id.send_text:
				sendText();
				break;
			case R.id.menu_new:
				newSession(autoSaveMode);
				break;
			case R.id.menu_rename:
				showRenameDialog();
				break;
			case R.id.language:
				showLanguagePicker();
				break;
			case R.id.menu_change_language:
				showLanguagePicker();
				break;
			case R.id.menu_save:
				saveSession();
				break;
			case R.id.menu_delete:
				confirmDelete(currentSessionName);
				break;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Read from "lastSessionCounter" in onCreate and written in onPause; 0 means no note was ever
	 * made, and onResume then starts one.
	 */
	private int sessionCounter = 0;

	private long autoStopMillis = 60000L;

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.nav_new) {
			newSession(autoSaveMode);
		} else if (id == R.id.nav_open) {
			openSessionPicker();
		} else if (id == R.id.nav_manage) {
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
		} else if (id == R.id.nav_share) {
			shareApp();
		} else if(id == R.id.nav_instructions) {
			showInstructions(null);
		} else if (id == R.id.nav_send) {
			sendText();
		} else if (id == R.id.nav_save) {
			saveSession();
		} else if (id == R.id.nav_delete) {
			confirmDelete(currentSessionName);
		}
		else if(id == R.id.nav_ttsreader)
		{
			openUrl("market://details?id=com.cyrerix.ttsreader");
		}

		// The drawer closes after every item, known or not.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Buttons come back before the back press either closes the drawer or goes to the default
		// handling.
		buttonsContainer.setVisibility(View.VISIBLE);
		topContainer.invalidate();
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	public void showInstructions(String title){
		InstructionsDialog newFragment = new InstructionsDialog();
		newFragment.setUrl("file:///android_asset/html/instructions.html");
		newFragment.setDialogTitle(title);
		newFragment.show(getSupportFragmentManager(), "instructionsDialog");
	}

	public void shareApp(){
		Intent sendIntent = new Intent();
		String shareMessage = "I thought you might like this app: https://play.google.com/store/apps/details?id=" + this.getPackageName();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	public void sendText(){
		String resultsText = resultsEditor.getText().toString();
		Intent sendIntent = new Intent();
		sendIntent.setAction(android.content.Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, resultsText);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Send text to..."));
	}

	public void openUrl(String url){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	public void showRenameDialog(){

		// Returning "" rejects the whole typed or pasted chunk if any character is not a letter,
		// digit, "-", space or "_"; null accepts it unchanged, e.g. pasting "a.b" inserts nothing.
		InputFilter nameFilter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i)) && "- _".indexOf(source.charAt(i)) == -1) {
						return "";
					}
				}
				return null;
			}
		};

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final EditText input = new EditText(this);

		input.setFilters(new InputFilter[]{nameFilter});

		input.setText(currentSessionName);

		alert.setTitle("Rename Note");

		alert.setView(input);
		alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

				String enteredName = input.getText().toString();

				// If FileHelper reports the name as taken, a toast is shown and the dialog reopens
				// for another try.
				if(FileHelper.isFileMissing(MainActivity.this.getBaseContext(), enteredName)) {
					renameSession(enteredName);
				}
				else{
					Toast.makeText(MainActivity.this, "Already taken, choose a different name.",
							Toast.LENGTH_LONG).show();
					showRenameDialog();
				}
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					}
				});

		alert.show();

	}

	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("state-app-has-never-been-loaded", false);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Reads from the "user-preferences" file; onResume then overwrites autoSaveMode and
	 * openLastSessionMode from the default preferences, while autoStopEnabled (default true) comes
	 * only from here.
	 */
	public void loadBooleanPreferences(){
		autoSaveMode = prefs.getBoolean("auto-save-mode", false);
		openLastSessionMode = prefs.getBoolean("open-last-session-mode", false);
		beepMode = prefs.getBoolean("beep-mode", false);
		autoStopEnabled = prefs.getBoolean("PREFERENCES_KEY_ENABLE_AUTO_STOP", true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					micPermissionGranted = true;

				} else {

					micPermissionGranted = false;
				}
				return;
			}
		}
	}

	/**
	 * Inspects up to 10 characters left of the caret: a word or space run of 1 to 9 characters is
	 * removed at once, otherwise one DEL key is sent. A 12-letter word yields 10 and so falls back
	 * to a single-character delete, as does an empty context giving 0.
	 */
	public void deleteBackward(){
		int caretPosition = resultsEditor.getSelectionEnd();
		int deleteLength = getCurrentWordLength(resultsEditor.getText().toString().substring(Math.max(0, caretPosition - 10), caretPosition));
		if(deleteLength > 0 && deleteLength < 10){
			resultsEditor.getEditableText().delete(Math.max(0, caretPosition - deleteLength), caretPosition);
		}
		else{
			resultsEditor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		}
	}

	public void triggerBackspace(View backspaceButton){
		deleteBackward();
	}

	/**
	 * Toggles listening. Without the permission, a rationale dialog re-requests it on OK when the
	 * system says a rationale should be shown; otherwise the user is sent to the app's settings.
	 */
	public void startOrPauseListener(View fab) {
		if (recognizer.isListening()) {
			stopListening();
		} else {
			if (micPermissionGranted) {
				startListening();
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Please grant permissions first. We can't listen to your speech without it.");
				builder.setCancelable(true);
				builder.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int id) {
								ActivityCompat.requestPermissions(MainActivity.this,
										new String[]{Manifest.permission.RECORD_AUDIO},
										1);
								dialog.cancel();
							}
						});
				builder.setNegativeButton(
						"Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("You need to grant recording permission first. In order to do that, please go to the app's info (within Settings/Apps/Cyrerix), and change it there.");
				builder.setCancelable(true);
				builder.setPositiveButton(
						"OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, final int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	private Boolean autoStopEnabled;

	public void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(resultsEditor.getWindowToken(), 0);
		// The buttons row is restored only if showKeyboard had hidden it.
		if(buttonsContainer.getVisibility() == View.GONE) {
			buttonsContainer.setVisibility(View.VISIBLE);
			topContainer.invalidate();
		}
		keyboardShown = false;
	}

	public void showKeyboard(View button){
		if(buttonsContainer.getVisibility() == View.VISIBLE) {
			buttonsContainer.setVisibility(View.GONE);
		}
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput switches the keyboard state rather than forcing it open, so a call while
		// it is up can hide it.
		inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		keyboardShown = true;
	}

	private ListPickerDialog pickerDialog;


	/**
	 * Stops listening, releases the recognizer and saves when auto-save is on, then commits
	 * counter, caret, name and text synchronously for onResume to restore.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopListening();
		recognizer.release();
		if(autoSaveMode) {
			saveSession();
		}
		prefsEditor.putInt("lastSessionCounter", sessionCounter);
		prefsEditor.putInt("caret-position", resultsEditor.getSelectionEnd());
		prefsEditor.putString("lastSessionName", currentSessionName);
		prefsEditor.putString("lastSessionContent", resultsEditor.getText().toString());
		prefsEditor.putBoolean("was-last-activity-main", true);
		prefsEditor.commit();
	}

	@Override
	public void onResume() {
		super.onResume();

		loadPreferences();

		// Preferences load first, so openLastSessionMode and the theme reflect Settings changes. A
		// new note starts when none ever existed or on a fresh launch without open-last; otherwise
		// the stored note returns with its caret, which defaults to the end of its text.
		if(sessionCounter == 0 || (firstResume && !openLastSessionMode)) {
			newSession(false);
		}
		else{
			String sessionContent = prefs.getString("lastSessionContent", "");

			loadSession(prefs.getString("lastSessionName", "")
					,sessionContent
					,prefs.getInt("caret-position", sessionContent.length())
					,false);
		}

		// On a fresh install the counter goes 0 to 1 in newSession above, so the welcome dialog
		// shows once while the note is empty.
		if(sessionCounter == 1 && firstResume && resultsEditor.getText().length() == 0){
			showInstructions("Welcome to LanteLor Personal!");
		}

		firstResume = false;
	}

	/**
	 * Reads the default preferences written by the settings screen, falling back to resource
	 * defaults; shouldBeep takes the inverse of its preference.
	 */
	public void loadPreferences(){
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		autoSaveMode = sp.getBoolean(getResources().getString(R.string.key_auto_save),
				getResources().getBoolean(R.bool.default_pref_auto_save));

		openLastSessionMode = sp.getBoolean(getResources().getString(R.string.key_load_last),
				getResources().getBoolean(R.bool.default_pref_load_last));

		shouldBeep = !sp.getBoolean(getResources().getString(R.string.key_should_beep),
				getResources().getBoolean(R.bool.default_pref_should_beep));

		applyTheme(sp.getBoolean(getResources().getString(R.string.key_dark_theme),
				getResources().getBoolean(R.bool.default_pref_dark_theme)));

		applyEditorSettings();

	}

	public void loadSession(String fileName, String fileContents, int caretPosition, boolean saveLastSession){
		stopListening();

		// A caret past the end is pulled back to the text length; a negative one is not, and
		// setSelection then throws, which the catch below handles.
		if(fileContents.length() <= caretPosition){
			caretPosition = fileContents.length();
		}

		// Strips a ", date" suffix that session picker entries carry.
		fileName = fileName.split(",")[0];

		// Saving must happen before setText and the name change, because saveSession writes the
		// editor text under currentSessionName.
		if(saveLastSession && resultsEditor.getText().toString().length() > 0) {
			saveSession();
		}

		resultsEditor.setText(fileContents);
		currentSessionName = fileName;

		try {
			resultsEditor.setSelection(caretPosition);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		toolbar.setTitle(fileName);
	}
}
