package com.talnoria.esocialbike.mobileapp.util.manager;

import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.Locale;

/**
 * Manager class to manage the Text-To-Speech system.
 */
public class TTSManager {

	/** Instance of this manager. */
	private static TTSManager instance;

	/** Local instance of the TTS module. */
	private final TextToSpeech textToSpeech;

	/** Store the mute status. */
	private boolean muted;

	/**
	 * Instantiates a new TTS manager.
	 */
	private TTSManager() {
		final Locale locale = Locale.getDefault();
		final Locale language;
		// Only exact language-and-country matches are mapped. For example, Italian as used in
		// Switzerland does not equal Locale.ITALY and falls back to English.
		if (locale.equals(Locale.ITALY)) {
			language = Locale.ITALIAN;
		} else if (locale.equals(Locale.GERMANY)) {
			language = Locale.GERMAN;
		} else if (locale.equals(Locale.FRANCE)) {
			language = Locale.FRENCH;
		} else {
			language = Locale.ENGLISH;
		}
		textToSpeech = new TextToSpeech(ApplicationSingleton.getApplication().getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {

						// onInit runs asynchronously after construction, so the language is
						// applied only once the engine is ready.
						if (status == TextToSpeech.SUCCESS) {
							final int result = textToSpeech.setLanguage(language);
							// If the chosen language is unavailable, the engine falls back to
							// English.
							if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
								textToSpeech.setLanguage(Locale.ENGLISH);
							}
						} else {
							Toast.makeText(
									ApplicationSingleton.getApplication(),
									ApplicationSingleton.getApplication().getString(
											R.string.text_to_speech_engine_not_initialized), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Gets the instance of this manager.
	 * 
	 * @return the instance of this manager
	 */
	public static TTSManager get() {
		if (instance == null) {
			instance = new TTSManager();
		}

		return instance;
	}

	/**
	 * Checks if is mute.
	 * 
	 * @return true, if is mute
	 */
	public boolean isMute() {
		return muted;
	}

	/**
	 * Sets the mute status.
	 * 
	 * @param muted
	 *        the muted status to set
	 */
	public void setMute(boolean muted) {
		this.muted = muted;
	}

	/**
	 * Shutdown the TTS manager.
	 */
	public void shutdown() {
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		// Clearing the instance makes the next get() build a new engine.
		instance = null;
	}

	/**
	 * Speak the text passed as parameter.
	 * 
	 * @param text
	 *        the text to be spoken
	 */
	public void speak(String text) {
		// Does not check the muted flag, so callers must check isMute() themselves. QUEUE_ADD
		// plays the text after any pending speech.
		textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
	}

	/**
	 * Stop the speech.
	 */
	public void stop() {
		if (textToSpeech != null && textToSpeech.isSpeaking()) {
			textToSpeech.stop();
		}

		// Stopping also mutes the manager, so setMute(false) is needed before speaking again.
		muted = true;
	}
}
