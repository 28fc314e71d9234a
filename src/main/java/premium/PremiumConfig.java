/*
 * Plain holders for the premium dialog settings. Any part missing from the data stays null, so
 * readers must check items, buttons and each entry before using them.
 */
package premium;

/**
 * The premium dialog's texts, item rows and buttons, from the remote premium dialog JSON.
 */
public class PremiumConfig {
    public String title;
    public String description;
    public String unlockedMessage;
    public Items items;
    public Buttons buttons;

    public static class Items {
        public Item download;
        public Item play;
        public Item subscribe;
    }

    public static class Item {
        /**
         * Defaults to true when the object is built through its constructor, so an item stays
         * visible unless the data sets it to false.
         */
        public boolean visible = true;
        public String text;
    }

    public static class Buttons {
        public Button reward;
        public Button subscribe;
    }

    public static class Button {
        /**
         * Also defaults to true, so a button stays visible unless the data hides it.
         */
        public boolean visible = true;
        public String text;
        public String textColor;
        public String backgroundColor;
    }
}
