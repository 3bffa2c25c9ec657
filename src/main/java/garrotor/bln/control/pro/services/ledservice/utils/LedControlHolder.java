/*
 * Lazily creates and hands out the shared LedPowerControl instance that serves as the file
 * observer's listener; resetInstance replaces it unconditionally.
 */
package garrotor.bln.control.pro.services.ledservice.utils;

public final class LedControlHolder
{
	private static LedPowerControl instance;
	
	public static LedPowerControl getInstance()
	{
		if(instance == null)
		{
			instance = new LedPowerControl();
		}
		return instance;
	}

	public static void resetInstance()
	{
		instance = new LedPowerControl();
	}
}
