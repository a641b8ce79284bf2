/* Stand-in for the media API's Control: a part of a player got with Player.getControl. */
package javax.microedition.media;

public interface Control {
}
