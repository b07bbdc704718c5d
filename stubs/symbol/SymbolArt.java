/*
 * Stand-in for the street symbols' art (their movie clips): it knows no art files. Each symbol is a
 * container of named placeholder pictures, one solid shape each, with the parts its code looks up
 * (a vehicle's "cabin" with its "body", the school bus's kids, the taxi's light and checkers, the
 * Mustang's sport and coupe bodies, the carriage's image and shadow), in street units with the
 * origin at the art's top left.
 */
package symbol;

import rs.lib.mp.gl.Texture;
import rs.lib.mp.gl.Texture.Shape;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Sprite;

public final class SymbolArt {

    private static final float ANY = Float.NaN;

    private SymbolArt() {
    }

    public static Container build(String name) {
        Container art = new Container();
        art.setName("art");
        switch (name) {
            case "CarriageSymbol":
                add(art, "shadow", 0, 120, 200, 24, 0x333333, Shape.OVAL);
                add(art, "image", 20, 0, 160, 130, 0xF2F2F2, Shape.OVAL);
                break;
            case "MustangSymbol":
                cabin(art, 167, 25);
                add(art, "sport", 50, -12, 70, 14, 0x202020, Shape.RECT);
                add(art, "coupe", 40, -14, 90, 16, 0xDDDDDD, Shape.RECT);
                break;
            case "SchoolBusSymbol": {
                Container cabin = cabin(art, 356, 39);
                Container kids = new Container();
                kids.setName("kids");
                for (int i = 1; i <= 7; i++) {
                    add(kids, "k" + i, 40 * i, 6, 18, 14, 0xF5CBA7, Shape.OVAL);
                }
                cabin.addChild(kids);
                break;
            }
            case "TaxiSymbol":
                cabin(art, 174, 34);
                add(art, "checkers", 10, 14, 154, 6, 0x000000, Shape.RECT);
                add(art, "taxi_light", 77, -8, 20, 8, 0xFFFFFF, Shape.RECT);
                break;
            case "PobedaSymbol":
                cabin(art, 180, 28);
                break;
            case "RoverSymbol":
                cabin(art, 166, 33);
                break;
            case "WvBugSymbol":
                cabin(art, 147, 26);
                break;
            default:
                cabin(art, 100, 30);
        }
        return art;
    }

    /** A driver's figure, named after its clip. */
    public static Sprite figure(String clipName) {
        Sprite figure = sprite(clipName, 18, 20, 0x8E5B3A, Shape.OVAL);
        figure.setX(30);
        figure.setY(-6);
        return figure;
    }

    private static Container cabin(Container art, float width, float height) {
        Container cabin = new Container();
        cabin.setName("cabin");
        add(cabin, "body", 0, 0, width, height, 0xFFFFFF, Shape.RECT);
        art.addChild(cabin);
        return cabin;
    }

    private static void add(Container parent, String name, float x, float y, float width, float height, int color, Shape shape) {
        Sprite sprite = sprite(name, width, height, color, shape);
        sprite.setX(x);
        sprite.setY(y);
        parent.addChild(sprite);
    }

    private static Sprite sprite(String name, float width, float height, int color, Shape shape) {
        Sprite sprite = new Sprite(new Texture(width, height, color, shape, ANY, ANY));
        sprite.setName(name);
        return sprite;
    }
}
