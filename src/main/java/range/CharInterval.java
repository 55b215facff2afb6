package range;

/** The characters from first to last, both included. */
public final class CharInterval {

    private final char first;
    private final char last;

    public CharInterval(char first, char last) {
        this.first = first;
        this.last = last;
    }

    public boolean contains(char value) {
        return first <= value && value <= last;
    }
}
