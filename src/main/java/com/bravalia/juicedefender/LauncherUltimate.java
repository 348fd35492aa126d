package com.bravalia.juicedefender;

/*
 * Entry of the Ultimate edition: opens the settings screen.
 */
public class LauncherUltimate extends Launcher {
}
