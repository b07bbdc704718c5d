package landscape;

/** How loading a landscape's files went: success, or the error. */
public class LoadResult {

    /**
     * Null means success; any text, even an empty one, means failure.
     */
    private final String error;

    public LoadResult(String error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public String getError() {
        return error;
    }
}
