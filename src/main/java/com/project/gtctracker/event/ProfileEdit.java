package com.project.gtctracker.event;

/**
 * Posted after the user's profile was saved.
 */
public class ProfileEdit {
}
