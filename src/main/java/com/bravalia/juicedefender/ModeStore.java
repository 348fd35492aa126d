package com.bravalia.juicedefender;

interface ModeStore {
	Mode currentMode();
}
