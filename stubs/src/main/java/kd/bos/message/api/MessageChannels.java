// Stand-in for the platform's MessageChannels: the channels a message can go out on.
package kd.bos.message.api;

public enum MessageChannels {
    SMS(2), EMAIL(4);

    private final int number;

    MessageChannels(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
