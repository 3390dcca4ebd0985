/*
 * A Gson TypeAdapter that either ignores a value or hands it to the next adapter in the Gson
 * instance's chain. When skipRead is set, read discards the JSON value and returns null. When
 * skipWrite is set, write emits JSON null. Otherwise read and write share one delegate, resolved
 * on first use and then kept in the delegate field.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ExcludingTypeAdapter extends TypeAdapter {
    public TypeAdapter delegate;
    public final TypeAdapterFactory excluder;
    public final boolean skipRead;
    public final boolean skipWrite;
    public final Gson factory;
    public final TypeToken typeToken;

    public ExcludingTypeAdapter(TypeAdapterFactory excluder, boolean skipRead, boolean skipWrite, Gson adapterRegistry, TypeToken typeToken) {
        this.excluder = excluder;
        this.skipRead = skipRead;
        this.skipWrite = skipWrite;
        this.factory = adapterRegistry;
        this.typeToken = typeToken;
    }

    @Override
    public final Object read(JsonReader jsonReaderWrapper) throws IOException {
        if (this.skipRead) {
            // skipValue consumes the whole value, including nested arrays or objects, so the
            // reader is positioned at the next token.
            jsonReaderWrapper.skipValue();
            return null;
        }
        // The delegate adapter is resolved lazily on first use.
        TypeAdapter jsonTypeAdapter = this.delegate;
        if (jsonTypeAdapter == null) {
            // getDelegateAdapter skips the excluder factory, so the lookup cannot return this
            // adapter again and recurse.
            jsonTypeAdapter = this.factory.getDelegateAdapter(this.excluder, this.typeToken);
            this.delegate = jsonTypeAdapter;
        }
        return jsonTypeAdapter.read(jsonReaderWrapper);
    }

    @Override
    public final void write(JsonWriter jsonWriterWrapper, Object obj) throws IOException {
        if (this.skipWrite) {
            // Writing null keeps the output well-formed, for example right after a field name has
            // been written.
            jsonWriterWrapper.nullValue();
            return;
        }
        TypeAdapter jsonTypeAdapter = this.delegate;
        if (jsonTypeAdapter == null) {
            jsonTypeAdapter = this.factory.getDelegateAdapter(this.excluder, this.typeToken);
            this.delegate = jsonTypeAdapter;
        }
        jsonTypeAdapter.write(jsonWriterWrapper, obj);
    }
}
