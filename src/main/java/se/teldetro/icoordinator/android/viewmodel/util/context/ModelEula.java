package se.teldetro.icoordinator.android.viewmodel.util.context;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import se.teldetro.icoordinator.android.R;
import se.teldetro.icoordinator.android.viewmodel.BaseModel;
import se.teldetro.icoordinator.core.util.IOUtils;

/**
 * End User License Agreement model.
 */
public class ModelEula extends BaseModel {

    /**
     * Create model instance.
     * @param context Current context.
     */
    public ModelEula(Context context) {

        // The base model keeps this context, and eula() later reads resources through it.
        super(context);

    }

    @Override
    public String tag() {
        return "context_eula";
    }

    /**
     * Retrieve the active end user license agreement.
     * @return End user license agreement
     * @throws IOException Error reading content.
     */
    public String eula() throws IOException {

        // The license text lives in a bundled raw resource, so the stream always needs closing.
        InputStream inputStream = context().getResources().openRawResource(R.raw.eula);

        try {

            return IOUtils.read(inputStream);

        } finally {

            // This runs even when the read fails. An exception from close would replace the one
            // from read.
            inputStream.close();

        }
    }

}
