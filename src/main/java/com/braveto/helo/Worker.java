package com.braveto.helo;

/**
 * Waits for a process (the network check's ping) and records its exit value.
 * exit stays null while the process runs.
 */
public class Worker extends Thread {
	private final Process process;
	public volatile Integer exit;

	public Worker(Process process) {
		this.process = process;
	}

	@Override
	public void run() {
		try {
			exit = process.waitFor();
		} catch (InterruptedException ignore) {
			return;
		}
	}
}
