package unnamed;

import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;

/**
 * Handles values of an excluded type: it skips them per direction, and otherwise hands them to a
 * delegate adapter.
 */
public final class ExcludingTypeAdapter extends JsonTypeAdapter {
    public JsonTypeAdapter delegate;
    public final Excluder excluder;
    public final boolean skipRead;
    public final boolean skipWrite;
    public final AdapterRegistry factory;
    public final TypeToken typeToken;

    public ExcludingTypeAdapter(Excluder excluder, boolean skipRead, boolean skipWrite, AdapterRegistry adapterRegistry, TypeToken typeToken) {
        this.excluder = excluder;
        this.skipRead = skipRead;
        this.skipWrite = skipWrite;
        this.factory = adapterRegistry;
        this.typeToken = typeToken;
    }

    @Override // unnamed.JsonTypeAdapter
    public final Object read(JsonReaderWrapper jsonReaderWrapper) {
        if (this.skipRead) {
            // The value is consumed so the reader stays aligned on the next token. The result is
            // always null.
            jsonReaderWrapper.skipValue();
            return null;
        }
        // The delegate adapter is resolved lazily on first use.
        JsonTypeAdapter jsonTypeAdapter = this.delegate;
        if (jsonTypeAdapter == null) {
            jsonTypeAdapter = this.factory.getDelegateAdapter(this.excluder, this.typeToken);
            this.delegate = jsonTypeAdapter;
        }
        return jsonTypeAdapter.read(jsonReaderWrapper);
    }

    @Override // unnamed.JsonTypeAdapter
    public final void write(JsonWriterWrapper jsonWriterWrapper, Object obj) {
        if (this.skipWrite) {
            // A skipped value is written as JSON null rather than being left out.
            jsonWriterWrapper.nullValue();
            return;
        }
        JsonTypeAdapter jsonTypeAdapter = this.delegate;
        if (jsonTypeAdapter == null) {
            jsonTypeAdapter = this.factory.getDelegateAdapter(this.excluder, this.typeToken);
            this.delegate = jsonTypeAdapter;
        }
        jsonTypeAdapter.write(jsonWriterWrapper, obj);
    }
}
