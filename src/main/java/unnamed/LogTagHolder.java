package unnamed;

/** Something that names the log tag it writes under. */
public interface LogTagHolder {
    String getTag();
}
