/*
 * Animates a model by blending its vertex positions between stored keyframes. buildFrameData
 * flattens each model's vertices into one short array of x, y, z triples. applyFrame interpolates
 * two consecutive arrays and writes the result into the target model's vertices, wrapping from the
 * last frame back to the first.
 */
package SyroRel;

public final class ModelMorph
{
    public short[][] frameData;
    private Model model;
    
    public final void release() {
        this.frameData = null;
        this.model = null;
    }
    
    public static short[][] buildFrameData(final Model[] models) {
        // Coordinates are cast to short, so values outside -32768..32767 wrap.
        final short[][] frameData = new short[models.length][];
        for (int i = 0; i < models.length; ++i) {
            final Model model = models[i];
            final Vertex3[] vertices = model.getVertices();
            final short[] coords = new short[vertices.length * 3];
            for (int j = 0; j < vertices.length; ++j) {
                final Vertex3 vertex = vertices[j];
                coords[j * 3] = (short)vertex.posX;
                coords[j * 3 + 1] = (short)vertex.posY;
                coords[j * 3 + 2] = (short)vertex.posZ;
            }
            frameData[i] = coords;
        }
        return frameData;
    }
    
    public ModelMorph() {
    }
    
    public ModelMorph(final short[][] frameData, final Model model) {
        this.frameData = frameData;
        this.model = model;
    }
    
    // 1024 time units per frame; blends linearly between the current and the next frame
    public final void applyFrame(final int time) {
        final short[][] frames = this.frameData;
        final Model target = this.model;
        int t = time;
        // Negative times are raised by whole cycles; with 3 frames, -100 becomes 2972, which is
        // frame 2 blended 924/1024 of the way toward frame 0. At least one frame is required.
        for (; t < 0; t += 1024 * this.frameData.length) {}
        final int frame = t / 1024;
        final int current = frame % frames.length;
        final int next = (frame + 1) % frames.length;
        final int blend = t % 1024;
        // Each keyframe array needs three entries for every vertex of the target model.
        final short[] from = frames[current];
        final short[] to = frames[next];
        final Vertex3[] vertices = target.getVertices();
        final int inverse = 1024 - blend;
        for (int i = 0; i < vertices.length; ++i) {
            final int base = i * 3;
            final short fromX = from[base];
            final short fromY = from[base + 1];
            final short fromZ = from[base + 2];
            final short toX = to[base];
            final short toY = to[base + 1];
            final short toZ = to[base + 2];
            // Weights are out of 1024, so blend 512 mixes the two frames half and half.
            vertices[i].setPosition((fromX * inverse >> 10) + (toX * blend >> 10), (fromY * inverse >> 10) + (toY * blend >> 10), (fromZ * inverse >> 10) + (toZ * blend >> 10));
        }
    }
    
    public final Model getModel() {
        return this.model;
    }
}
