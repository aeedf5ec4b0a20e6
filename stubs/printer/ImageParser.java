// Stand-in for the device SDK's image helper (the device is not here): the app only constructs it
// once at start-up (new ImageParser(this)) and calls nothing on it, so it only holds the context.
package printer;

import android.content.Context;

public class ImageParser {
    private final Context context;

    public ImageParser(Context context) {
        this.context = context;
    }
}
