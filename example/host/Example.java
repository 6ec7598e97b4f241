/*
 * Each extension runs in its own AirHost, so each gets a fresh activity and context and its own
 * event queue. show makes the call, prints the result, and then prints the status events that were
 * already queued when the call returned.
 */
package host;

import com.SoldaRel.tag.AdXExtension;
import com.adobe.fre.FREObject;
import com.elsarix.extension.facebookapi.FacebookAPIExtension;
import com.example.velocityandroid.VelocityExtensionInitializer;
import com.midedor.capabilities.CapabilitiesExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: hosts each of the four extensions as AIR would, calls one function of each by name
 * and prints its return value and the status events it caused.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		// The URL and the package come back in the app-invoked event's data as targetUrl and
		// sourceApplication.
		AirHost facebook = new AirHost(new FacebookAPIExtension());
		show(facebook, "handleOpenUrl", "cb", "fb1234://authorize?request_ids=11,12&ref=notif", "com.facebook.katana");

		AirHost gestures = new AirHost(new VelocityExtensionInitializer());
		show(gestures, "initWomGestureDetector");

		AirHost capabilities = new AirHost(new CapabilitiesExtension());
		show(capabilities, "setSoftInput");
		// setSoftInput's effect shows only on the activity's window, so the mode is read from
		// there after the call.
		System.out.println("  soft input mode: " + capabilities.activity.getWindow().getAttributes().softInputMode);

		AirHost adx = new AirHost(new AdXExtension());
		show(adx, "getReferral");
	}

	private static void show(AirHost host, String function, Object... args) throws Exception {
		FREObject result = host.call(function, args);
		System.out.println(function + " returned " + describe(result));
		String[] event;
		// poll neither waits nor runs the looper, so an event posted later to the main looper is
		// not printed.
		while ((event = host.events.poll()) != null) {
			System.out.println("  status event " + event[0] + " " + event[1]);
		}
	}

	private static String describe(FREObject value) {
		// Each getter throws on a value of another type. A string is tried first, then a boolean.
		// Anything else, null included, falls through to String.valueOf.
		try { return "\"" + value.getAsString() + "\""; } catch (Exception notAString) {}
		try { return String.valueOf(value.getAsBool()); } catch (Exception notABool) {}
		return String.valueOf(value);
	}
}
