package tv.athena.crash.api;

/**
 * The crash service: its config, read as getConfig(), config() or the property config.
 */
public interface ICrashService {
    ICrashConfig getConfig();

    default ICrashConfig config() {
        return getConfig();
    }
}
