package net.jaldanix.unipccremotecontrol;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
