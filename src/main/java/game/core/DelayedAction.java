/*
 * Base for objects advanced once per frame: tick runs update, then delivers at most one queued
 * value (pendingValue, where -1 means none) through applyValue and records it in appliedValue.
 */
package game.core;

public abstract class DelayedAction {

	public int idleCount;
	public int appliedValue;
	public int pendingValue;

	
	public abstract void update();
	
	
    public abstract void applyValue(int a_value);

	
	public DelayedAction() {
		appliedValue = 0;
		pendingValue = -1;
	}

	public void tick() {
		update();
		
		if (pendingValue != -1) {
			// apply the pending value once, then clear it
			int eventId = pendingValue;
			// Cleared before applyValue runs, so a value queued from inside applyValue survives
			// and is delivered on the next tick instead of being wiped.
			pendingValue = -1;
				
			applyValue(eventId);
			
			appliedValue = eventId;
			idleCount = 0;
			
		} else {
			// idleCount counts ticks since the last delivered value; three ticks with nothing
			// queued after a delivery leave it at 3.
			idleCount ++;
		}

	}

}
