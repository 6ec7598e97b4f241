package host;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the AIR runtime's part under Robolectric: an activity whose content view stands for AIR's
 * view, an extension created through its initializer, a context from it, its functions called by
 * name, and its status events collected.
 */
public class AirHost {

	public final Activity activity;
	public final View airView;
	public final FREContext context;
	public final BlockingQueue<String[]> events = new LinkedBlockingQueue<String[]>();
	private final Map<String, FREFunction> functions;

	public AirHost(FREExtension extension) {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		airView = new View(activity);
		activity.setContentView(airView);
		// granted at install, as on a device
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		context.setStatusEventListener((code, level) -> events.add(new String[] { code, level }));
		// as AIR does, once for the context's life
		functions = context.getFunctions();
	}

	/** Calls a function by name; Strings, numbers, booleans and arrays of them become AIR values. */
	public FREObject call(String name, Object... args) throws Exception {
		FREObject[] values = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = value(args[i]);
		}
		return functions.get(name).call(context, values);
	}

	public static FREObject value(Object v) throws Exception {
		if (v instanceof String) return FREObject.newObject((String) v);
		if (v instanceof Integer) return FREObject.newObject((Integer) v);
		if (v instanceof Number) return FREObject.newObject(((Number) v).doubleValue());
		if (v instanceof Boolean) return FREObject.newObject((Boolean) v);
		if (v instanceof Object[]) {
			Object[] elements = (Object[]) v;
			FREArray array = FREArray.newArray(elements.length);
			for (int i = 0; i < elements.length; i++) {
				array.setObjectAt(i, value(elements[i]));
			}
			return array;
		}
		return (FREObject) v;
	}

	/** The next status event as {code, level}, running the main looper while it waits; null after 10 s. */
	public String[] nextEvent() throws Exception {
		return await(() -> !events.isEmpty()) ? events.poll() : null;
	}

	/** Runs the main looper until done holds, for 10 s at most; whether it came to hold. */
	public static boolean await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
		}
		return false;
	}
}
