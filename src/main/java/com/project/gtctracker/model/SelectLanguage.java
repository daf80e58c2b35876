package com.project.gtctracker.model;

/**
 * A language choice.
 */
public class SelectLanguage {

    private String locale;

    /**
     * Sets the language code.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }
}
