package adstyle;

/**
 * Look of a native ad template. The app only ever builds the default style, so there is nothing
 * to set.
 */
public class AdStyles {

    public static class AdStylesBuilder {
        public AdStyles build() {
            return new AdStyles();
        }
    }
}
