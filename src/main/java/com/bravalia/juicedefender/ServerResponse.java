package com.bravalia.juicedefender;

// Answers recorded when the licensing service cannot be reached
final class ServerResponse {
	static final Mode ERROR_CONTACTING_SERVER = Mode.RETRY;
}
