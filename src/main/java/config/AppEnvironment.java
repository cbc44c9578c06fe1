package config;

/** The environment the app runs in, as the low-code metrics name it. */
public class AppEnvironment {
    public static final AppEnvironment instance = new AppEnvironment();

    public String getEnvironmentName() {
        return "production";
    }
}
