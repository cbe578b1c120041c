/*
 * Pairs a numeric log level with a flag for release builds; the one-argument constructor leaves
 * release builds off.
 */
package app.config;

@SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted"})
public class LogLevelConfig {
    public int level;
    public boolean enabledForReleaseBuild;

    public LogLevelConfig(int logLevel) {
        this.level = logLevel;
        this.enabledForReleaseBuild = false;
    }

    public LogLevelConfig(int logLevel, boolean enabledForReleaseBuild) {
        this.level = logLevel;
        this.enabledForReleaseBuild = enabledForReleaseBuild;
    }


    @Override
    public String toString() {
        // For example, level 3 with release builds enabled prints as (level=3,
        // isEnabledForReleaseBuild=true).
        return "(" + "level=" + level + ", isEnabledForReleaseBuild=" + enabledForReleaseBuild + ')';
    }
}
