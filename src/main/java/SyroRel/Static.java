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
    private static Vector staticvector;
    
    /**
     * Called from class static initializers. The index a class registers must be the same index
     * that selects that class in cinitclones and clears; BloodEffect registers 2 and is case 2.
     */
    public static void regClass(final int x) {
        Static.staticvector.addElement(new Integer(x));
    }
    
    /**
     * Runs the static load method of the class with this index. An index outside 0..32 does
     * nothing. The index-to-class mapping here must stay identical to the one in clears.
     */
    public final void cinitclones(final int index) {
        switch (index) {
            case 2: {
                BloodEffect.cinitclone();
                break;
            }
            case 4: {
                AudioPlayer.cinitclone();
                break;
            }
            case 7: {
                AboutScreen.cinitclone();
                break;
            }
            case 16: {
                FpsCounter.cinitclone();
                break;
            }
            case 20: {
                Renderer.cinitclone();
                break;
            }
            case 24: {
                HitCollector.cinitclone();
                break;
            }
            case 26: {
                SphereTest.cinitclone();
                break;
            }
            case 28: {
                Body.cinitclone();
                break;
            }
            case 29: {
                Actor.cinitclone();
                break;
            }
        }
    }
    
    /**
     * Runs the static release method of the class with this index. For BloodEffect this nulls the
     * shared texture, and cinitclones(2) loads it again. Unknown indices do nothing.
     */
    public final void clears(final int index) {
        switch (index) {
            case 2: {
                BloodEffect.clears();
                break;
            }
            case 4: {
                AudioPlayer.clears();
                break;
            }
            case 7: {
                AboutScreen.clears();
                break;
            }
            case 16: {
                FpsCounter.clears();
                break;
            }
            case 24: {
                HitCollector.clears();
                break;
            }
            case 26: {
                SphereTest.clears();
                break;
            }
            case 28: {
                Body.clears();
                break;
            }
            case 29: {
                Actor.clears();
                break;
            }
        }
    }
    
    static {
        // Whichever class first calls regClass triggers this initializer, so the vector exists
        // before the first addElement.
        Static.staticvector = new Vector();
    }
}
