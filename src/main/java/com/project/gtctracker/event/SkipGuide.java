package com.project.gtctracker.event;

/**
 * The user skipped the tour.
 */
public class SkipGuide {
}
