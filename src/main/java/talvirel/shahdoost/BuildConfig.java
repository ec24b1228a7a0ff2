package talvirel.shahdoost;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
