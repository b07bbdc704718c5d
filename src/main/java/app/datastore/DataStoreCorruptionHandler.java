/*
 * Handles DataStore corruption by rethrowing the given CorruptionException unchanged, so no
 * replacement data is produced and the read fails.
 */
package app.datastore;

import androidx.datastore.core.CorruptionException;

import kotlin.coroutines.Continuation;
import androidx.datastore.core.CorruptionHandler;

public final class DataStoreCorruptionHandler implements CorruptionHandler {

    @Override
    public Object handleCorruption(CorruptionException exception, Continuation continuation) {
        // The throw and catch send the exception through sneakyThrow, which rethrows it without a
        // checked-exception declaration.
        try {
            throw exception;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
