package rs.lib.mp.ui;

/** A row of a settings list: an id, a title and an optional summary below it. */
public class ListItem {

    public final String id;
    public final String title;
    /**
     * Unlike the id and the title, the summary can change later, and it is null until set.
     */
    private String summary;

    public ListItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
