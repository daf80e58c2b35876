// Stand-in for config.DismissType of the ShowCaseView library (smartdevelop.ir.eram.showcaseviewlib),
// which no registry serves.
package smartdevelop.ir.eram.showcaseviewlib.config;

/**
 * Which tap closes a guide.
 */
public enum DismissType {
    /** A tap anywhere on the screen. */
    anywhere
}
