// Stand-in for config.Gravity of the ShowCaseView library (smartdevelop.ir.eram.showcaseviewlib),
// which no registry serves.
package smartdevelop.ir.eram.showcaseviewlib.config;

/**
 * Where a guide's message sits next to its target.
 */
public enum Gravity {
    /** Below the target when it is in the upper half of the screen, else above it. */
    auto
}
