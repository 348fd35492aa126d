package com.bravalia.juicedefender;

/*
 * Entry of the Plus edition: opens the settings screen.
 */
public class LauncherPlus extends Launcher {
}
