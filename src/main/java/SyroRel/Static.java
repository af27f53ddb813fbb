package SyroRel;

import java.util.Vector;

/**
 * Registry that dispatches numeric class indices to each class's static load and release methods.
 */
public final class Static
{
    /**
     * Holds the registered indices as Integer objects, in the order the classes registered.
     * Registering an index twice stores it twice.
     */
    private static Vector registered;
    
    /**
     * Called from class static initializers. The index a class registers must be the same index
     * that selects that class in initStatics and clearStatics; BloodEffect registers 2 and is
     * case 2.
     */
    public static void regClass(final int x) {
        Static.registered.addElement(new Integer(x));
    }
    
    /**
     * Runs the static load method of the class with this index. An index outside 0..32 does
     * nothing. The index-to-class mapping here must stay identical to the one in clearStatics.
     */
    public final void initStatics(final int index) {
        switch (index) {
            case 2: {
                BloodEffect.initStatics();
                break;
            }
            case 4: {
                AudioPlayer.initStatics();
                break;
            }
            case 7: {
                AboutScreen.initStatics();
                break;
            }
            case 16: {
                FpsCounter.initStatics();
                break;
            }
            case 20: {
                Renderer.initStatics();
                break;
            }
            case 24: {
                HitCollector.initStatics();
                break;
            }
            case 26: {
                SphereTest.initStatics();
                break;
            }
            case 28: {
                Body.initStatics();
                break;
            }
            case 29: {
                Actor.initStatics();
                break;
            }
        }
    }
    
    /**
     * Runs the static release method of the class with this index. For BloodEffect this nulls the
     * shared texture, and initStatics(2) loads it again. Unknown indices do nothing.
     */
    public final void clearStatics(final int index) {
        switch (index) {
            case 2: {
                BloodEffect.clearStatics();
                break;
            }
            case 4: {
                AudioPlayer.clearStatics();
                break;
            }
            case 7: {
                AboutScreen.clearStatics();
                break;
            }
            case 16: {
                FpsCounter.clearStatics();
                break;
            }
            case 24: {
                HitCollector.clearStatics();
                break;
            }
            case 26: {
                SphereTest.clearStatics();
                break;
            }
            case 28: {
                Body.clearStatics();
                break;
            }
            case 29: {
                Actor.clearStatics();
                break;
            }
        }
    }
    
    static {
        // Whichever class first calls regClass triggers this initializer, so the vector exists
        // before the first addElement.
        Static.registered = new Vector();
    }
}
