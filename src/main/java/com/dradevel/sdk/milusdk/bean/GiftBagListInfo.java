package com.dradevel.sdk.milusdk.bean;

/** A gift bag from the SDK's server; giftKey is the asking user's key, where that user received one. */
public class GiftBagListInfo {

    private String name;
    private String content;
    private String instructions;
    private String startTime;
    private String endTime;
    private String giftKey;
    private Game game;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getGiftKey() {
        return giftKey;
    }

    public Game getGame() {
        return game;
    }

    public static class Game {

        private String name;
        private Img img;

        public String getName() {
            return name;
        }

        public Img getImg() {
            return img;
        }
    }

    public static class Img {

        private String thumb;

        public String getThumb() {
            return thumb;
        }
    }
}
