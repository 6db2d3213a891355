/*
 * Supplies two parallel arrays of recognizer language tags and display names matched by index, so
 * index 4 gives "es-ES" and "Spanish-Spain". Both getters return clones, so callers may change
 * their copy without affecting the shared constants.
 */
package com.cyrerix.continuousspeechrecognitizer;

public class LanguageList {

    /**
     * Must keep the same length and order as NAMES, because entry i of one labels entry i of the
     * other.
     */
    private static final String[] CODES = {
            "en-US", "en-GB", "en-AU", "en-IN", "es-ES", "es-MX", "fr-FR", "fr-CA",
            "de-DE", "it-IT", "pt-BR", "pt-PT", "nl-NL", "ru-RU", "ja-JP", "ko-KR",
            "zh-CN", "hi-IN", "ar-SA", "tr-TR", "pl-PL", "sv-SE"
    };

    private static final String[] NAMES = {
            "English-US", "English-UK", "English-Australia", "English-India",
            "Spanish-Spain", "Spanish-Mexico", "French-France", "French-Canada",
            "German-Germany", "Italian-Italy", "Portuguese-Brazil", "Portuguese-Portugal",
            "Dutch-Netherlands", "Russian-Russia", "Japanese-Japan", "Korean-Korea",
            "Chinese-China", "Hindi-India", "Arabic-Saudi Arabia", "Turkish-Turkey",
            "Polish-Poland", "Swedish-Sweden"
    };

    public String[] getLanguageCodes() {
        return CODES.clone();
    }

    public String[] getLanguageNames() {
        return NAMES.clone();
    }
}
