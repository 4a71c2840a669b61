package me.solsato.bungee.sqlcommandsync;

/**
 * Reschedules before processing, so polling continues even if processing throws.
 */
class SyncTask implements Runnable{

	final CSS plugin;
	
	SyncTask(CSS css){
		this.plugin = css;
	}
	
	@Override
	public void run() {
		plugin.run();
		plugin.processCommands();
	}

}
