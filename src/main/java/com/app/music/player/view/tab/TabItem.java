/*
 * Describes one tab as an immutable value made through the nested Builder. Its fields are
 * package-private, so TabManager, in the same package, reads them directly. The Builder starts the
 * title colours at white and translucent white; every other field keeps Java's zero value, so an
 * unset indicatorResource is 0 and an unset height is 0.
 */
package com.app.music.player.view.tab;

/**
 * One tab of a {@link TabManager}: its title, the indicator under it and the title colours.
 */
public class TabItem {

    final String title;
    /**
     * TabManager casts this to int for the indicator's layout height, so 4.7 becomes 4.
     */
    final float indicatorHeight;
    /**
     * Both colour strings go to Color.parseColor only when a tab is styled. A malformed string
     * therefore throws IllegalArgumentException at selection time, not at build time.
     */
    final String selectedColor;
    final String normalColor;
    final int indicatorResource;
    final boolean selected;

    private TabItem(Builder builder) {
        title = builder.title;
        indicatorHeight = builder.indicatorHeight;
        selectedColor = builder.selectedColor;
        normalColor = builder.normalColor;
        indicatorResource = builder.indicatorResource;
        selected = builder.selected;
    }

    /**
     * Cloneable is what lets copy call clone. Every field is a primitive or an immutable String,
     * so the shallow clone shares nothing that can change.
     */
    public static class Builder implements Cloneable {
        private String title;
        private float indicatorHeight;
        private String selectedColor = "#ffffff";
        private String normalColor = "#96ffffff";
        private int indicatorResource;
        private boolean selected;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIndicatorHeight(float indicatorHeight) {
            this.indicatorHeight = indicatorHeight;
            return this;
        }

        public Builder setSelectedColor(String selectedColor) {
            this.selectedColor = selectedColor;
            return this;
        }

        public Builder setNormalColor(String normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Builder setIndicatorResource(int indicatorResource) {
            this.indicatorResource = indicatorResource;
            return this;
        }

        public Builder setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        /**
         * Each call makes a new TabItem from the current settings, so one builder can produce
         * several items.
         */
        public TabItem build() {
            return new TabItem(this);
        }

        /**
         * A builder with the same settings, to change without touching this one.
         */
        public Builder copy() throws CloneNotSupportedException {
            // Since Builder implements Cloneable, clone does not throw here, but callers must
            // still handle the declared checked exception.
            return (Builder) clone();
        }
    }
}
