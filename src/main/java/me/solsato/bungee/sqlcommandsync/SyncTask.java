package me.solsato.bungee.sqlcommandsync;

/**
 * Reschedules after processing, so polls never overlap, and even if processing throws.
 */
class SyncTask implements Runnable{

	final CSS plugin;
	
	SyncTask(CSS css){
		this.plugin = css;
	}
	
	@Override
	public void run() {
		try {
			plugin.processCommands();
		} finally {
			plugin.run();
		}
	}

}
