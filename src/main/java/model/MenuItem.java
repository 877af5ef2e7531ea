/*
 * Describes a home-page tile as an immutable value built in steps. Builder collects icon, title
 * and key through chained setters, and build copies them into final fields.
 */
package model;

/**
 * A tile of the casting home page: icon, title and the media type key it opens.
 */
public class MenuItem {
    /**
     * A resource id; it is 0 if the builder's setIcon was never called.
     */
    private final int icon;
    private final String title;
    private final String key;

    private MenuItem(Builder builder) {
        this.icon = builder.icon;
        this.title = builder.title;
        this.key = builder.key;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public static class Builder {
        private int icon;
        private String title;
        private String key;

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public MenuItem build() {
            // Each call makes a new MenuItem from the builder's current values, so later setter
            // calls do not change items already built.
            return new MenuItem(this);
        }
    }
}
