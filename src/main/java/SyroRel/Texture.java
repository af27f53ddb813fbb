/*
 * Rasterises screen-space triangles into the Renderer's ARGB pixel array, sampling a Texture whose
 * pixels come from an image resource and are stored row-major. paintAffine and paintPers are the
 * entry points. Each one sorts the three Vertex3 corners by screenY, then uses flags to choose the
 * per-pixel operation: plain copy, tinted add, add to background, mix with a colour, alpha blend,
 * darken, single-colour fill, or a copy of another panel pixel chosen by the texel. The affine
 * routines step U and V linearly in 12-bit fixed point. paintPers divides by a depth factor every
 * st pixels and passes each half of the triangle to a paintMiniTrianglePers_ or paintPers_glass
 * routine.
 */
package SyroRel;

import javax.microedition.lcdui.Image;

/**
 * Holds one texture's size and pixels. The static paint methods receive it as src and read only
 * its pixels and widthShift; the pixel count also serves as the lookup mask.
 */
public class Texture
{
    /**
     * Every paint method starts by reading src.pixels.length, so a released texture must not be
     * painted again or a NullPointerException follows.
     */
    public void    release()  { pixels = null; }
    
    int width;      // ширина текстуры
    int height;     // высота текстуры
    /**
     * Every texel lookup uses this as the row stride, row << widthShift. It is 0 when width is not
     * a power of two (see log2).
     */
    int widthShift; // log2 ширины текстуры
    int[] pixels;   // пиксели текстуры (ARGB)
    /**
     * The image constructor sets it to false, and only setFiltered changes it afterwards.
     */
    boolean   filtered; // фильтр
    int       interp;
    
    /**
     * Leaves pixels null and all sizes 0, so the fields must be filled before the texture is
     * painted.
     */
    Texture()
    {}

    /**
    * Выбирает способ отрисовки треугольника по flags
    * @param o - панель, в которую рисуем
    * @param src - текстура
    * @param flags - режим отрисовки
    * @param bgcolor - цвет, используемый режимом
    * @param alpha - параметр режима
    */
    static final void paintAffine( Renderer o, Texture src, Vertex3 v0, int v0u, int v0v,
                                   Vertex3 v1, int v1u, int v1v,
                                   Vertex3 v2, int v2u, int v2v, int bgcolor, byte flags, int alpha)
    {
        // flags selects the per-pixel operation. bgcolor and alpha are passed on unchanged and
        // each routine interprets them in its own way; for example, paintAffine_3 treats them as
        // the mix colour and its weight. Flags 5 and 6 both reach paintAffine_5, and any value
        // outside 0..8 draws nothing.
        switch (flags)
        {
            case 0 : paintAffine_0(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, alpha); break;
            case 1 : paintAffine_1(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, alpha); break;  // прибавление цвета
            case 2 : paintAffine_2(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, alpha); break;  // подсвечивание (сложение с фоном)
            case 3 : paintAffine_3(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, alpha); break;  // смешивание с цветом
            case 4 : paintAffine_4(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, alpha); break;  // с прозрачностью
            case 5 : paintAffine_5(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, alpha); break;  // затемнение
            case 6 : paintAffine_5(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, alpha); break;  // затемнение
            case 7 : paint_glass(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, alpha); break;    // линза
            case 8 : paintAffine_8(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, alpha); break;  // закрашиваем одним цветом
            default : break;
        }
    }

    /*
     Аффинная отрисовка текстурированного треугольника, прозрачные тексели пропускаются
     */
    static final void paintAffine_0(Renderer o, Texture src, Vertex3 v0, int v0u, int  v0v,
                                    Vertex3 v1, int v1u, int  v1v,
                                    Vertex3 v2, int v2u, int  v2v,  int bgcolor, int alpha )
    {
        // Edge state in fixed point (value << 12). x00/u0/v0_ walk the long edge v0→v2, and
        // x01/u1/v1_ walk the short edge v0→v1, then v1→v2. x20/u2/v2_ and x21/u3/v3_ hold the two
        // edges at v1's row, from which the per-pixel gradients are derived.
        int x00, u0, v0_, x01, u1, v1_, x20, u2, v2_, x21, u3, v3_;
        int    tmp;

        // Sort vertices for Y.
        // v0, v1, v2 vertices in screen space.

        if ( v1.screenY < v0.screenY )
        {
            // Each swap carries the UV pair along with its vertex, because the UVs are separate
            // arguments and would otherwise stay attached to the wrong corner.
            tmp = v0v;
            v0v = v1v;
            v1v = tmp;

            tmp = v0u;
            v0u = v1u;
            v1u = tmp;

            Vertex3 vtx = v0;
            v0 = v1;
            v1 = vtx;
        }

        // After this test and the next, v0.screenY <= v1.screenY <= v2.screenY holds. For example,
        // Y values 30, 10, 20 become 10, 20, 30 through the first and third swaps.
        if ( v2.screenY < v0.screenY )
        {
            tmp = v2u;
            v2u = v0u;
            v0u = tmp;

            tmp = v2v;
            v2v = v0v;
            v0v = tmp;

            Vertex3 vtx = v2;
            v2 = v0;
            v0 = vtx;
        }

        if ( v2.screenY < v1.screenY )
        {
            tmp = v2u;
            v2u = v1u;
            v1u = tmp;

            tmp = v2v;
            v2v = v1v;
            v1v = tmp;

            Vertex3 vtx = v2;
            v2 = v1;
            v1 = vtx;
        }

        // вырожденный треугольник
        if ( v0.screenY == v2.screenY ) return;

        // The arrays and sizes are copied into locals before the loops. texIndex = length − 1 is
        // ANDed with every texel index; when the pixel count is a power of two, this keeps any
        // index, negative ones included, inside the array. For example, 64×64 gives 4096 entries
        // and mask 4095.
        int[] argb     = src.pixels;
        int     texIndex =   argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd   = o.pixels;
        // Both edges start at v0 in 12-bit fixed point: screenX 10 becomes 40960, and the low 12
        // bits carry the fraction that x >> 12 later drops.
        x00 = x01 = x20 = ( v0.screenX << 12 );
        u0 = u1 = u2 = ( v0u << 12 );
        v0_ = v1_ = v2_ = ( v0v << 12 );

        // Per-row steps of the long edge. The divisor is non-zero because the degenerate check
        // returned earlier. Example: X from 0 to 20 over 10 rows gives dx00 = 81920 / 10 = 8192,
        // two pixels per row.
        int dx00 = ( ( v2.screenX - v0.screenX ) << 12 ) / ( v2.screenY - v0.screenY );
        int du0 = ( ( v2u - v0u ) << 12 ) / ( v2.screenY - v0.screenY );
        int dv0 = ( ( v2v - v0v ) << 12 ) / ( v2.screenY - v0.screenY );
        // The short-edge steps stay 0 when v0 and v1 share a row. The loop then switches to the
        // v1→v2 edge on its first row, so no division by zero is attempted.
        int dx01 = 0;
        int du1 = 0;
        int dv1 = 0;

        if ( v1.screenY != v0.screenY )
        {
            dx01 = ( ( v1.screenX - v0.screenX ) << 12 ) / ( v1.screenY - v0.screenY );
            du1 = ( ( v1u - v0u ) << 12 ) / ( v1.screenY - v0.screenY );
            dv1 = ( ( v1v - v0v ) << 12 ) / ( v1.screenY - v0.screenY );
        }

        // точка длинного ребра на высоте v1
        int yy_tmp = v1.screenY;
        x20 += dx00 * ( yy_tmp - v0.screenY );
        u2 += du0 * ( yy_tmp - v0.screenY );
        v2_ += dv0 * ( yy_tmp - v0.screenY );
        // x21/u3/v3_ are v1's own values. Subtracting them from the long-edge values gives the
        // span at v1's row, which is the widest horizontal cut of the triangle.
        x21 = ( v1.screenX << 12 );
        u3 = ( v1u << 12 );
        v3_ = ( v1v << 12 );

        // ll is that span in whole pixels. It is negative when v1 lies right of the long edge, and
        // that sign flips ul and vl so they still step from left to right. If it rounds to 0, the
        // triangle is treated as having no width and nothing is drawn.
        int ll = ( x20 - x21 ) >> 12;
        if ( ll == 0 ) return;

        // приращение текстурных координат на пиксель по X
        int ul = ( u2 - u3 ) / ll;
        // Example: U from 0 at v1 to 32 on the long edge over ll = 8 pixels gives ul = 131072 / 8
        // = 16384, four texels per pixel. The same ul and vl serve every row, which is what makes
        // the mapping affine.
        int vl = ( v2_ - v3_ ) / ll;

        // Rows run from v0's row up to v2's row, exclusive, and stop at the panel height. Rows
        // above 0 are still iterated so the edge values keep stepping, but they are not drawn.
        int y = v0.screenY;
        int y2 = ( v2.screenY >= o.height ) ? o.height : v2.screenY;

        for( ; y < y2; y++ )
        {
            // At v1's row the short edge is replaced by v1→v2, and the long edge is reset to its
            // value at v1's row, computed from v0 with one multiplication. Here v2.screenY −
            // v1.screenY is positive, because y < v2.screenY.
            if ( y == v1.screenY )
            {
                // Lower triangle
                if ( v2.screenY == v1.screenY ) break;

                x00 = ( v0.screenX << 12 ) + dx00*( v1.screenY - v0.screenY );
                u0 = ( v0u << 12 ) + du0*( v1.screenY - v0.screenY );
                v0_ = ( v0v << 12 ) + dv0*( v1.screenY - v0.screenY );

                x01 = ( v1.screenX << 12 );
                u1 = ( v1u << 12 );
                v1_ = ( v1v << 12 );

                dx01 = ( ( v2.screenX - v1.screenX ) << 12 ) / ( v2.screenY - v1.screenY );
                du1 = ( ( v2u - v1u ) << 12 ) / ( v2.screenY - v1.screenY );
                dv1 = ( ( v2v - v1v ) << 12 ) / ( v2.screenY - v1.screenY );
            }
            // Rows with negative y only advance the edges below.
            if ( y >= 0 )
            {
                int rx, du, dv, rxStart;

                // The left end and its texture coordinates are taken from whichever edge has the
                // smaller X on this row, so the span is drawn left to right whichever way the
                // triangle faces.
                if ( x00 > x01 )
                {
                    rxStart = x01 >> 12;
                    rx = x00 >> 12;
                    du = u1;
                    dv = v1_;
                }
                else
                {
                    rxStart = x00 >> 12;
                    rx = x01 >> 12;
                    du = u0;
                    dv = v0_;
                }
                // Left clipping moves the texture start forward by the hidden pixels. For example,
                // rxStart = −3 adds 3 × ul to du, so the first visible pixel samples what it would
                // have without clipping.
                if ( rxStart < 0 )
                {
                    du -= ul * rxStart;
                    dv -= vl * rxStart;
                    rxStart = 0;
                }

                // Right clipping only shortens the loop. The pixel at rx itself is never written,
                // because the loop stops before rx2.
                if ( rx > o.width )
                {
                    rx = o.width ;
                }

                //loop to draw line
                int rowindx = ( y ) * o.width ;
                // rowindx turns the row into an offset in the row-major panel array, so cr runs
                // over array indices directly; y < o.height from the loop bound keeps every row
                // inside.
                int rx2 = rx  + rowindx;

                // Starting one step behind lets the loop add ul and vl before each read, so the
                // first pixel samples exactly du, dv.
                int texU = du - ul;
                int texV = dv - vl;

                for(int cr=rxStart  + rowindx; cr < rx2  ; cr += 1 )
                {
                    texU += ul;
                    texV += vl;
                    // The >> 12 shifts drop the fraction, and shifting the row by widthShift gives
                    // row × width for a power-of-two width. For example, V 3 and U 5 at width 64
                    // read entry 3 × 64 + 5 = 197.
                    int texCol= argb[texIndex & (((texV >> 12) << sh_wd) + (texU >> 12))];
                    // прозрачные тексели пропускаем
                    if( ( texCol & 0xFF000000 ) != 0  )
                        dd[cr]  = texCol ;
                }
            }

            // Both edges step one row at the end of every iteration, including rows skipped for y
            // < 0, so they stay in step with y.
            x00 += dx00;
            u0 += du0;
            v0_+= dv0;

            x01 += dx01;
            u1 += du1;
            v1_+= dv1;
        }
    }

    /*
     Аффинная отрисовка: тексель складывается с цветом alpha с насыщением каналов
     */
    static final void paintAffine_1(Renderer o, Texture src, Vertex3 v0, int v0u, int  v0v,
                                    Vertex3 v1, int v1u, int  v1v,
                                    Vertex3 v2, int v2u, int  v2v,
                                    int bgcolor, int alpha )
    {
        // Same scan and edge state as paintAffine_0; only the per-pixel write differs, so a change
        // to the stepping has to be made in every affine routine alike.
        int x00, u0, v0_, x01, u1, v1_, x20, u2, v2_, x21, u3, v3_;
        int    tmp;

        // Sort vertices for Y.
        // v0, v1, v2 vertices in screen space.

        if ( v1.screenY < v0.screenY )
        {
            tmp = v0v;
            v0v = v1v;
            v1v = tmp;

            tmp = v0u;
            v0u = v1u;
            v1u = tmp;

            Vertex3 vtx = v0;
            v0 = v1;
            v1 = vtx;
        }

        if ( v2.screenY < v0.screenY )
        {
            tmp = v2u;
            v2u = v0u;
            v0u = tmp;

            tmp = v2v;
            v2v = v0v;
            v0v = tmp;

            Vertex3 vtx = v2;
            v2 = v0;
            v0 = vtx;
        }

        if ( v2.screenY < v1.screenY )
        {
            tmp = v2u;
            v2u = v1u;
            v1u = tmp;

            tmp = v2v;
            v2v = v1v;
            v1v = tmp;

            Vertex3 vtx = v2;
            v2 = v1;
            v1 = vtx;
        }

        if ( v0.screenY == v2.screenY ) return;

        int[] argb     = src.pixels;
        int     texIndex =   argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd   = o.pixels;
        // alpha is used here as an RGB colour. Clearing the low bit of each channel with 0xFEFEFE
        // leaves a free bit below each channel to catch the carry from the channel beneath it when
        // the two colours are added.
        int tint = alpha & 0xFEFEFE;
        x00 = x01 = x20 = ( v0.screenX << 12 );
        u0 = u1 = u2 = ( v0u << 12 );
        v0_ = v1_ = v2_ = ( v0v << 12 );

        int dx00 = ( ( v2.screenX - v0.screenX ) << 12 ) / ( v2.screenY - v0.screenY );
        int du0 = ( ( v2u - v0u ) << 12 ) / ( v2.screenY - v0.screenY );
        int dv0 = ( ( v2v - v0v ) << 12 ) / ( v2.screenY - v0.screenY );
        int dx01 = 0;
        int du1 = 0;
        int dv1 = 0;

        if ( v1.screenY != v0.screenY )
        {
            dx01 = ( ( v1.screenX - v0.screenX ) << 12 ) / ( v1.screenY - v0.screenY );
            du1 = ( ( v1u - v0u ) << 12 ) / ( v1.screenY - v0.screenY );
            dv1 = ( ( v1v - v0v ) << 12 ) / ( v1.screenY - v0.screenY );
        }

        int yy_tmp = v1.screenY;
        x20 += dx00 * ( yy_tmp - v0.screenY );
        u2 += du0 * ( yy_tmp - v0.screenY );
        v2_ += dv0 * ( yy_tmp - v0.screenY );
        x21 = ( v1.screenX << 12 );
        u3 = ( v1u << 12 );
        v3_ = ( v1v << 12 );

        int ll = ( x20 - x21 ) >> 12;
        if ( ll == 0 ) return;

        int ul = ( u2 - u3 ) / ll;
        int vl = ( v2_ - v3_ ) / ll;

        int y = v0.screenY;
        int y2 = ( v2.screenY >= o.height ) ? o.height : v2.screenY;

        for( ; y < y2; y++ )
        {
            if ( y == v1.screenY )
            {
                // Lower triangle
                if ( v2.screenY == v1.screenY ) break;

                x00 = ( v0.screenX << 12 ) + dx00*( v1.screenY - v0.screenY );
                u0 = ( v0u << 12 ) + du0*( v1.screenY - v0.screenY );
                v0_ = ( v0v << 12 ) + dv0*( v1.screenY - v0.screenY );

                x01 = ( v1.screenX << 12 );
                u1 = ( v1u << 12 );
                v1_ = ( v1v << 12 );

                dx01 = ( ( v2.screenX - v1.screenX ) << 12 ) / ( v2.screenY - v1.screenY );
                du1 = ( ( v2u - v1u ) << 12 ) / ( v2.screenY - v1.screenY );
                dv1 = ( ( v2v - v1v ) << 12 ) / ( v2.screenY - v1.screenY );
            }
            if ( y >= 0 )
            {
                int rx, du, dv, rxStart;

                if ( x00 > x01 )
                {
                    rxStart = x01 >> 12;
                    rx = x00 >> 12;
                    du = u1;
                    dv = v1_;
                }
                else
                {
                    rxStart = x00 >> 12;
                    rx = x01 >> 12;
                    du = u0;
                    dv = v0_;
                }
                if ( rxStart < 0 )
                {
                    du -= ul * rxStart;
                    dv -= vl * rxStart;
                    rxStart = 0;
                }

                if ( rx > o.width )
                {
                    rx = o.width ;
                }

                int rowindx = ( y ) * o.width ;
                int rx2 = rx  + rowindx;

                int texU = du - ul;
                int texV = dv - vl;

                for(int cr=rxStart + rowindx; cr < rx2  ; cr += 1 )
                {
                    texU += ul;
                    texV += vl;

                    int texCol= argb[texIndex & (((texV >> 12) << sh_wd) + (texU >> 12))];
                    // alphaBits supplies the output alpha, and its zero test alone decides whether
                    // the pixel is written.
                    int alphaBits = texCol & 0xFF000000;
                    // прозрачные тексели пропускаем
                    if( alphaBits != 0  )
                    {
                        // сложение каналов с насыщением до 255
                        int bufRGB  = ( texCol & 0xFEFEFE ) + tint;
                        // A channel sum over 255 leaves its carry in the next channel's low bit.
                        // (bufRGB >> 8) & 0x10101 picks out those carries, and × 255 turns each
                        // into 0xFF, which the OR forces into the channel. Example: blue 200 + 100
                        // = 300 = 0x12C gives carry 1, and 0x2C | 0xFF makes blue 255.
                        dd[cr]  = alphaBits | ( bufRGB | ( ( bufRGB >> 8 ) & 0x10101 ) * 255 );
                    }
                }
            }

            x00 += dx00;
            u0 += du0;
            v0_ += dv0;

            x01 += dx01;
            u1 += du1;
            v1_ += dv1;
        }
    }

    /*
     Аффинная отрисовка: тексель складывается с пикселем фона с насыщением (подсветка)
     */
    static final void paintAffine_2(Renderer o, Texture src, Vertex3 v0, int v0u, int  v0v,
                                    Vertex3 v1, int v1u, int  v1v,
                                    Vertex3 v2, int v2u, int  v2v,  int bgcolor, int alpha )
    {
        // Same scan as paintAffine_0, but each opaque texel is added to the pixel already in the
        // panel, so the result depends on what was drawn earlier and in what order.
        int x00, u0, v0_, x01, u1, v1_, x20, u2, v2_, x21, u3, v3_;
        int    tmp;

        // Sort vertices for Y.
        // v0, v1, v2 vertices in screen space.

        if ( v1.screenY < v0.screenY )
        {
            tmp = v0v;
            v0v = v1v;
            v1v = tmp;

            tmp = v0u;
            v0u = v1u;
            v1u = tmp;

            Vertex3 vtx = v0;
            v0 = v1;
            v1 = vtx;
        }

        if ( v2.screenY < v0.screenY )
        {
            tmp = v2u;
            v2u = v0u;
            v0u = tmp;

            tmp = v2v;
            v2v = v0v;
            v0v = tmp;

            Vertex3 vtx = v2;
            v2 = v0;
            v0 = vtx;
        }

        if ( v2.screenY < v1.screenY )
        {
            tmp = v2u;
            v2u = v1u;
            v1u = tmp;

            tmp = v2v;
            v2v = v1v;
            v1v = tmp;

            Vertex3 vtx = v2;
            v2 = v1;
            v1 = vtx;
        }

        if ( v0.screenY == v2.screenY ) return;

        int[] argb     = src.pixels;
        int     texIndex =   argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd   = o.pixels;

        x00 = x01 = x20 = ( v0.screenX << 12 );
        u0 = u1 = u2 = ( v0u << 12 );
        v0_ = v1_ = v2_ = ( v0v << 12 );

        int dx00 = ( ( v2.screenX - v0.screenX ) << 12 ) / ( v2.screenY - v0.screenY );
        int du0 = ( ( v2u - v0u ) << 12 ) / ( v2.screenY - v0.screenY );
        int dv0 = ( ( v2v - v0v ) << 12 ) / ( v2.screenY - v0.screenY );
        int dx01 = 0;
        int du1 = 0;
        int dv1 = 0;

        if ( v1.screenY != v0.screenY )
        {
            dx01 = ( ( v1.screenX - v0.screenX ) << 12 ) / ( v1.screenY - v0.screenY );
            du1 = ( ( v1u - v0u ) << 12 ) / ( v1.screenY - v0.screenY );
            dv1 = ( ( v1v - v0v ) << 12 ) / ( v1.screenY - v0.screenY );
        }

        int yy_tmp = v1.screenY;
        x20 += dx00 * ( yy_tmp - v0.screenY );
        u2 += du0 * ( yy_tmp - v0.screenY );
        v2_ += dv0 * ( yy_tmp - v0.screenY );
        x21 = ( v1.screenX << 12 );
        u3 = ( v1u << 12 );
        v3_ = ( v1v << 12 );

        int ll = ( x20 - x21 ) >> 12;
        if ( ll == 0 ) return;

        int ul = ( u2 - u3 ) / ll;
        int vl = ( v2_ - v3_ ) / ll;

        int y = v0.screenY;
        int y2 = ( v2.screenY >= o.height ) ? o.height : v2.screenY;

        for( ; y < y2; y++ )
        {
            if ( y == v1.screenY )
            {
                // Lower triangle
                if ( v2.screenY == v1.screenY ) break;

                x00 = ( v0.screenX << 12 ) + dx00*( v1.screenY - v0.screenY );
                u0 = ( v0u << 12 ) + du0*( v1.screenY - v0.screenY );
                v0_ = ( v0v << 12 ) + dv0*( v1.screenY - v0.screenY );

                x01 = ( v1.screenX << 12 );
                u1 = ( v1u << 12 );
                v1_ = ( v1v << 12 );

                dx01 = ( ( v2.screenX - v1.screenX ) << 12 ) / ( v2.screenY - v1.screenY );
                du1 = ( ( v2u - v1u ) << 12 ) / ( v2.screenY - v1.screenY );
                dv1 = ( ( v2v - v1v ) << 12 ) / ( v2.screenY - v1.screenY );
            }
            if ( y >= 0 )
            {
                int rx, du, dv, rxStart;

                if ( x00 > x01 )
                {
                    rxStart = x01 >> 12;
                    rx = x00 >> 12;
                    du = u1;
                    dv = v1_;
                }
                else
                {
                    rxStart = x00 >> 12;
                    rx = x01 >> 12;
                    du = u0;
                    dv = v0_;
                }
                if ( rxStart < 0 )
                {
                    du -= ul * rxStart;
                    dv -= vl * rxStart;
                    rxStart = 0;
                }

                if ( rx > o.width )
                {
                    rx = o.width ;
                }

                int rowindx = ( y ) * o.width ;
                int rx2 = rx  + rowindx;

                int texU = du - ul;
                int texV = dv - vl;

                for(int cr=rxStart + rowindx; cr < rx2  ; cr += 1 )
                {
                    texU += ul;
                    texV += vl;

                    int texCol= argb[texIndex & (((texV >> 12) << sh_wd) + (texU >> 12))];
                    int alphaBits = texCol & 0xFF000000;
                    // прозрачные тексели пропускаем
                    if( alphaBits != 0  )
                    {
                        // сложение каналов с насыщением до 255
                        int bufRGB  = ( texCol & 0xFEFEFE ) + ( dd[cr] & 0xFEFEFE );
                        // The background's low channel bits are cleared too, so both operands lose
                        // their least significant bit before the add. Example: texel 0x010101 over
                        // a black pixel yields RGB 0x000000, with the alpha taken from the texel.
                        dd[cr]  = alphaBits | ( bufRGB | ( ( bufRGB >> 8 ) & 0x10101 ) * 255 );
                    }
                }
            }

            x00 += dx00;
            u0 += du0;
            v0_ += dv0;

            x01 += dx01;
            u1 += du1;
            v1_ += dv1;
        }
    }

    /*
     Аффинная отрисовка: тексель смешивается с цветом cfg1, доля цвета cfg2 / 255
     */
    static final void paintAffine_3(Renderer o, Texture src, Vertex3 v0, int v0u, int  v0v,
                                    Vertex3 v1, int v1u, int  v1v,
                                    Vertex3 v2, int v2u, int  v2v,
                                    int cfg1, int cfg2 )
    {
        // Same scan as paintAffine_0. cfg1 (bgcolor in paintAffine) is the mix colour, and cfg2
        // (alpha) is its weight out of 255.
        int x00, u0, v0_, x01, u1, v1_, x20, u2, v2_, x21, u3, v3_;
        int    tmp;

        // Sort vertices for Y.
        // v0, v1, v2 vertices in screen space.

        if ( v1.screenY < v0.screenY )
        {
            tmp = v0v;
            v0v = v1v;
            v1v = tmp;

            tmp = v0u;
            v0u = v1u;
            v1u = tmp;

            Vertex3 vtx = v0;
            v0 = v1;
            v1 = vtx;
        }

        if ( v2.screenY < v0.screenY )
        {
            tmp = v2u;
            v2u = v0u;
            v0u = tmp;

            tmp = v2v;
            v2v = v0v;
            v0v = tmp;

            Vertex3 vtx = v2;
            v2 = v0;
            v0 = vtx;
        }

        if ( v2.screenY < v1.screenY )
        {
            tmp = v2u;
            v2u = v1u;
            v1u = tmp;

            tmp = v2v;
            v2v = v1v;
            v1v = tmp;

            Vertex3 vtx = v2;
            v2 = v1;
            v1 = vtx;
        }

        if ( v0.screenY == v2.screenY ) return;

        int[] argb     = src.pixels;
        int     texIndex =   argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd   = o.pixels;

        // доля текселя и заранее умноженный цвет смешивания
        int alpha1 = 255 - cfg2;
        // ab and gb premultiply the mix colour once per triangle. Red and blue share one multiply
        // because each 8-bit × 8-bit product fits in 16 bits; green is kept separate so it cannot
        // collide with them.
        int ab = (cfg1 & 0xFF00FF) * cfg2;
        int gb = (cfg1 & 0xFF00) * cfg2;

        x00 = x01 = x20 = ( v0.screenX << 12 );
        u0 = u1 = u2 = ( v0u << 12 );
        v0_ = v1_ = v2_ = ( v0v << 12 );

        int dx00 = ( ( v2.screenX - v0.screenX ) << 12 ) / ( v2.screenY - v0.screenY );
        int du0 = ( ( v2u - v0u ) << 12 ) / ( v2.screenY - v0.screenY );
        int dv0 = ( ( v2v - v0v ) << 12 ) / ( v2.screenY - v0.screenY );
        int dx01 = 0;
        int du1 = 0;
        int dv1 = 0;

        if ( v1.screenY != v0.screenY )
        {
            dx01 = ( ( v1.screenX - v0.screenX ) << 12 ) / ( v1.screenY - v0.screenY );
            du1 = ( ( v1u - v0u ) << 12 ) / ( v1.screenY - v0.screenY );
            dv1 = ( ( v1v - v0v ) << 12 ) / ( v1.screenY - v0.screenY );
        }

        int yy_tmp = v1.screenY;
        x20 += dx00 * ( yy_tmp - v0.screenY );
        u2 += du0 * ( yy_tmp - v0.screenY );
        v2_ += dv0 * ( yy_tmp - v0.screenY );
        x21 = ( v1.screenX << 12 );
        u3 = ( v1u << 12 );
        v3_ = ( v1v << 12 );

        int ll = ( x20 - x21 ) >> 12;
        if ( ll == 0 ) return;

        int ul = ( u2 - u3 ) / ll;
        int vl = ( v2_ - v3_ ) / ll;

        int y = v0.screenY;
        int y2 = ( v2.screenY >= o.height ) ? o.height : v2.screenY;

        int texCol;

        for( ; y < y2; y++ )
        {
            if ( y == v1.screenY )
            {
                // Lower triangle
                if ( v2.screenY == v1.screenY ) break;

                x00 = ( v0.screenX << 12 ) + dx00*( v1.screenY - v0.screenY );
                u0 = ( v0u << 12 ) + du0*( v1.screenY - v0.screenY );
                v0_ = ( v0v << 12 ) + dv0*( v1.screenY - v0.screenY );

                x01 = ( v1.screenX << 12 );
                u1 = ( v1u << 12 );
                v1_ = ( v1v << 12 );

                dx01 = ( ( v2.screenX - v1.screenX ) << 12 ) / ( v2.screenY - v1.screenY );
                du1 = ( ( v2u - v1u ) << 12 ) / ( v2.screenY - v1.screenY );
                dv1 = ( ( v2v - v1v ) << 12 ) / ( v2.screenY - v1.screenY );
            }
            if ( y >= 0 )
            {
                int rx, du, dv, rxStart;

                if ( x00 > x01 )
                {
                    rxStart = x01 >> 12;
                    rx = x00 >> 12;
                    du = u1;
                    dv = v1_;
                }
                else
                {
                    rxStart = x00 >> 12;
                    rx = x01 >> 12;
                    du = u0;
                    dv = v0_;
                }
                if ( rxStart < 0 )
                {
                    du -= ul * rxStart;
                    dv -= vl * rxStart;
                    rxStart = 0;
                }

                if ( rx > o.width )
                {
                    rx = o.width ;
                }

                int rowindx = ( y ) * o.width ;
                int rx2 = rx  + rowindx;

                int texU = du - ul;
                int texV = dv - vl;
                for(int cr=rxStart + rowindx; cr < rx2  ; cr += 1 )
                {
                    texU += ul;
                    texV += vl;

                    texCol= argb[texIndex & (((texV >> 12) << sh_wd) + (texU >> 12))];
                    int alphaBits = texCol & 0xFF000000;
                    // прозрачные тексели пропускаем
                    if( alphaBits != 0  )
                    {
                        // Red/blue and green are each weighted, summed and divided by 256 through
                        // the masks and >>> 8. Example: texel red 200, colour red 100 and cfg2 128
                        // give 200 × 127 + 100 × 128 = 38200, and 38200 >> 8 = 149. With cfg2 in
                        // 0..255 the two weights add to 255, so no sum reaches the next channel.
                        dd[cr]  = alphaBits | ( ( ( ( texCol & 0xFF00FF ) * alpha1 + ab ) & 0xFF00FF00
                                                | ( ( texCol & 0xFF00 ) * alpha1 + gb ) & 0xFF0000 ) >>> 8 );
                    }
                }
            }

            x00 += dx00;
            u0 += du0;
            v0_ += dv0;

            x01 += dx01;
            u1 += du1;
            v1_ += dv1;
        }
    }

    /*
     Аффинная отрисовка: альфа-смешивание текселя с фоном по альфа-каналу текстуры
     */
    static final void paintAffine_4( Renderer o, Texture src, Vertex3 v0, int v0u, int  v0v,
                                     Vertex3 v1, int v1u, int  v1v,
                                     Vertex3 v2, int v2u, int  v2v,
                                     int bgcolor, int alpha )
    {
        // Same scan as paintAffine_0. The blending weight comes from each texel's alpha byte
        // rather than from the arguments.
        int x00, u0, v0_, x01, u1, v1_, x20, u2, v2_, x21, u3, v3_;
        int    tmp;

        // Sort vertices for Y.
        // v0, v1, v2 vertices in screen space.

        if ( v1.screenY < v0.screenY )
        {
            tmp = v0v;
            v0v = v1v;
            v1v = tmp;

            tmp = v0u;
            v0u = v1u;
            v1u = tmp;

            Vertex3 vtx = v0;
            v0 = v1;
            v1 = vtx;
        }

        if ( v2.screenY < v0.screenY )
        {
            tmp = v2u;
            v2u = v0u;
            v0u = tmp;

            tmp = v2v;
            v2v = v0v;
            v0v = tmp;

            Vertex3 vtx = v2;
            v2 = v0;
            v0 = vtx;
        }

        if ( v2.screenY < v1.screenY )
        {
            tmp = v2u;
            v2u = v1u;
            v1u = tmp;

            tmp = v2v;
            v2v = v1v;
            v1v = tmp;

            Vertex3 vtx = v2;
            v2 = v1;
            v1 = vtx;
        }

        if ( v0.screenY == v2.screenY ) return;

        int[] argb     = src.pixels;
        int     texIndex =   argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd   = o.pixels;

        x00 = x01 = x20 = ( v0.screenX << 12 );
        u0 = u1 = u2 = ( v0u << 12 );
        v0_ = v1_ = v2_ = ( v0v << 12 );

        int dx00 = ( ( v2.screenX - v0.screenX ) << 12 ) / ( v2.screenY - v0.screenY );
        int du0 = ( ( v2u - v0u ) << 12 ) / ( v2.screenY - v0.screenY );
        int dv0 = ( ( v2v - v0v ) << 12 ) / ( v2.screenY - v0.screenY );
        int dx01 = 0;
        int du1 = 0;
        int dv1 = 0;

        if ( v1.screenY != v0.screenY )
        {
            dx01 = ( ( v1.screenX - v0.screenX ) << 12 ) / ( v1.screenY - v0.screenY );
            du1 = ( ( v1u - v0u ) << 12 ) / ( v1.screenY - v0.screenY );
            dv1 = ( ( v1v - v0v ) << 12 ) / ( v1.screenY - v0.screenY );
        }

        int yy_tmp = v1.screenY;
        x20 += dx00 * ( yy_tmp - v0.screenY );
        u2 += du0 * ( yy_tmp - v0.screenY );
        v2_ += dv0 * ( yy_tmp - v0.screenY );
        x21 = ( v1.screenX << 12 );
        u3 = ( v1u << 12 );
        v3_ = ( v1v << 12 );

        int ll = ( x20 - x21 ) >> 12;
        if ( ll == 0 ) return;

        int ul = ( u2 - u3 ) / ll;
        int vl = ( v2_ - v3_ ) / ll;

        int y = v0.screenY;
        int y2 = ( v2.screenY >= o.height ) ? o.height : v2.screenY;

        for( ; y < y2; y++ )
        {
            if ( y == v1.screenY )
            {
                // Lower triangle
                if ( v2.screenY == v1.screenY ) break;

                x00 = ( v0.screenX << 12 ) + dx00*( v1.screenY - v0.screenY );
                u0 = ( v0u << 12 ) + du0*( v1.screenY - v0.screenY );
                v0_ = ( v0v << 12 ) + dv0*( v1.screenY - v0.screenY );

                x01 = ( v1.screenX << 12 );
                u1 = ( v1u << 12 );
                v1_ = ( v1v << 12 );

                dx01 = ( ( v2.screenX - v1.screenX ) << 12 ) / ( v2.screenY - v1.screenY );
                du1 = ( ( v2u - v1u ) << 12 ) / ( v2.screenY - v1.screenY );
                dv1 = ( ( v2v - v1v ) << 12 ) / ( v2.screenY - v1.screenY );
            }
            if ( y >= 0 )
            {
                int rx, du, dv, rxStart;

                if ( x00 > x01 )
                {
                    rxStart = x01 >> 12;
                    rx = x00 >> 12;
                    du = u1;
                    dv = v1_;
                }
                else
                {
                    rxStart = x00 >> 12;
                    rx = x01 >> 12;
                    du = u0;
                    dv = v0_;
                }
                if ( rxStart < 0 )
                {
                    du -= ul * rxStart;
                    dv -= vl * rxStart;
                    rxStart = 0;
                }

                if ( rx > o.width )
                {
                    rx = o.width ;
                }

                int rowindx = ( y ) * o.width ;
                int rx2 = rx  + rowindx;

                int texU = du - ul;
                int texV = dv - vl;
                for(int cr=rxStart + rowindx; cr < rx2  ; cr += 1 )
                {
                    texU += ul;
                    texV += vl;

                    int texCol= argb[texIndex & (((texV >> 12) << sh_wd) + (texU >> 12))];
                    // texCol >> 24 is an arithmetic shift, so & 0xFF is needed to turn alpha
                    // 0x80..0xFF into 128..255 instead of a negative number.
                    int texAlpha = ( texCol >> 24 ) & 0xFF;
                    if( texAlpha != 0 )
                    {
                        // new RGB = alpha * new RGB + (1 - alpha) * bg RGB
                        int back = dd[cr];
                        // The written alpha is the texel's, not the background's. Example:
                        // texAlpha 128, texel red 255 and background red 0 give 255 × 128 + 0 ×
                        // 127 = 32640, and >>> 8 gives 127. At texAlpha 255, red 255 becomes 255 ×
                        // 255 >> 8 = 254.
                        dd[cr] = ( texAlpha << 24 ) | ( ( ( ( texCol & 0xFF00FF ) * texAlpha + ( back & 0xFF00FF ) * ( 255 - texAlpha ) ) & 0xFF00FF00
                                                        | ( ( texCol & 0xFF00 ) * texAlpha + ( back & 0xFF00 ) * ( 255 - texAlpha ) ) & 0xFF0000 ) >>> 8 );
                    }
                }
            }

            x00 += dx00;
            u0 += du0;
            v0_ += dv0;

            x01 += dx01;
            u1 += du1;
            v1_ += dv1;
        }
    }

    /*
     Аффинная отрисовка: тексель затемняется множителем (255 - cfg2)
     */
    static final void paintAffine_5(Renderer o, Texture src, Vertex3 v0, int v0u, int  v0v,
                                    Vertex3 v1, int v1u, int  v1v,
                                    Vertex3 v2, int v2u, int  v2v,
                                    int cfg1, int cfg2 )
    {
        // Same scan as paintAffine_0. cfg2 is the amount of darkening, and 255 − cfg2 is the
        // multiplier applied to each channel.
        int x00, u0, v0_, x01, u1, v1_, x20, u2, v2_, x21, u3, v3_;
        int    tmp;

        // Sort vertices for Y.
        // v0, v1, v2 vertices in screen space.

        if ( v1.screenY < v0.screenY )
        {
            tmp = v0v;
            v0v = v1v;
            v1v = tmp;

            tmp = v0u;
            v0u = v1u;
            v1u = tmp;

            Vertex3 vtx = v0;
            v0 = v1;
            v1 = vtx;
        }

        if ( v2.screenY < v0.screenY )
        {
            tmp = v2u;
            v2u = v0u;
            v0u = tmp;

            tmp = v2v;
            v2v = v0v;
            v0v = tmp;

            Vertex3 vtx = v2;
            v2 = v0;
            v0 = vtx;
        }

        if ( v2.screenY < v1.screenY )
        {
            tmp = v2u;
            v2u = v1u;
            v1u = tmp;

            tmp = v2v;
            v2v = v1v;
            v1v = tmp;

            Vertex3 vtx = v2;
            v2 = v1;
            v1 = vtx;
        }

        if ( v0.screenY == v2.screenY ) return;

        int[] argb     = src.pixels;
        int    texIndex =   argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd   = o.pixels;

        x00 = x01 = x20 = ( v0.screenX << 12 );
        u0 = u1 = u2 = ( v0u << 12 );
        v0_ = v1_ = v2_ = ( v0v << 12 );

        int dx00 = ( ( v2.screenX - v0.screenX ) << 12 ) / ( v2.screenY - v0.screenY );
        int du0 = ( ( v2u - v0u ) << 12 ) / ( v2.screenY - v0.screenY );
        int dv0 = ( ( v2v - v0v ) << 12 ) / ( v2.screenY - v0.screenY );
        int dx01 = 0;
        int du1 = 0;
        int dv1 = 0;

        if ( v1.screenY != v0.screenY )
        {
            dx01 = ( ( v1.screenX - v0.screenX ) << 12 ) / ( v1.screenY - v0.screenY );
            du1 = ( ( v1u - v0u ) << 12 ) / ( v1.screenY - v0.screenY );
            dv1 = ( ( v1v - v0v ) << 12 ) / ( v1.screenY - v0.screenY );
        }

        int yy_tmp = v1.screenY;
        x20 += dx00 * ( yy_tmp - v0.screenY );
        u2 += du0 * ( yy_tmp - v0.screenY );
        v2_ += dv0 * ( yy_tmp - v0.screenY );
        x21 = ( v1.screenX << 12 );
        u3 = ( v1u << 12 );
        v3_ = ( v1v << 12 );

        int ll = ( x20 - x21 ) >> 12;
        if ( ll == 0 ) return;

        int ul = ( u2 - u3 ) / ll;
        int vl = ( v2_ - v3_ ) / ll;

        int y = v0.screenY;
        int y2 = ( v2.screenY >= o.height ) ? o.height : v2.screenY;
        // shade is computed once per triangle. cfg2 0 scales channels by 255/256, while cfg2 255
        // turns every opaque texel black but keeps its alpha.
        int shade = 255 - cfg2;

        for( ; y < y2; y++ )
        {
            if ( y == v1.screenY )
            {
                // Lower triangle
                if ( v2.screenY == v1.screenY ) break;

                x00 = ( v0.screenX << 12 ) + dx00*( v1.screenY - v0.screenY );
                u0 = ( v0u << 12 ) + du0*( v1.screenY - v0.screenY );
                v0_ = ( v0v << 12 ) + dv0*( v1.screenY - v0.screenY );

                x01 = ( v1.screenX << 12 );
                u1 = ( v1u << 12 );
                v1_ = ( v1v << 12 );

                dx01 = ( ( v2.screenX - v1.screenX ) << 12 ) / ( v2.screenY - v1.screenY );
                du1 = ( ( v2u - v1u ) << 12 ) / ( v2.screenY - v1.screenY );
                dv1 = ( ( v2v - v1v ) << 12 ) / ( v2.screenY - v1.screenY );
            }
            if ( y >= 0 )
            {
                int rx, du, dv, rxStart;

                if ( x00 > x01 )
                {
                    rxStart = x01 >> 12;
                    rx = x00 >> 12;
                    du = u1;
                    dv = v1_;
                }
                else
                {
                    rxStart = x00 >> 12;
                    rx = x01 >> 12;
                    du = u0;
                    dv = v0_;
                }
                if ( rxStart < 0 )
                {
                    du -= ul * rxStart;
                    dv -= vl * rxStart;
                    rxStart = 0;
                }

                if ( rx > o.width )
                {
                    rx = o.width ;
                }

                int rowindx = ( y ) * o.width ;
                int rx2 = rx  + rowindx;

                int texU = du - ul;
                int texV = dv - vl;
                for(int cr=rxStart + rowindx; cr < rx2  ; cr += 1 )
                {
                    texU += ul;
                    texV += vl;

                    int texCol= argb[texIndex & (((texV >> 12) << sh_wd) + (texU >> 12))];
                    int alphaBits = texCol & 0xFF000000;
                    // прозрачные тексели пропускаем
                    if( alphaBits != 0  )
                    {
                        // Example: cfg2 64 gives shade 191, so texel red 200 becomes 200 × 191 >>
                        // 8 = 149. Red/blue and green use the same mask split as paintAffine_3.
                        dd[cr]  = alphaBits | ( ( ( texCol & 0xFF00FF ) * shade & 0xFF00FF00
                                                | ( texCol & 0xFF00 ) * shade & 0xFF0000 ) >>> 8 );
                    }
                }
            }

            x00 += dx00;
            u0 += du0;
            v0_ += dv0;

            x01 += dx01;
            u1 += du1;
            v1_ += dv1;
        }
    }

    /*
     Заливка треугольника одним цветом - цветом текселя (v0u, v0v)
     */
    static final void paintAffine_8(Renderer o, Texture src, Vertex3 v0, int v0u, int  v0v,
                                    Vertex3 v1, int v1u, int  v1v,
                                    Vertex3 v2, int v2u, int  v2v,  int bgcolor, int alpha )
    {
        // Reached from paintAffine for flag 8 and from paintPers. The fill colour is read before
        // sorting, from the caller's first UV pair taken as whole texels with no 12-bit shift, and
        // the same mask bounds the index.
        int[] argb  = src.pixels;
        int    texIndex =   argb.length - 1;
        int color = argb[texIndex & ( ( v0v << src.widthShift ) + v0u ) ];

        int x00, x01;

        // Sort vertices for Y.
        // v0, v1, v2 vertices in screen space.

        if ( v1.screenY < v0.screenY ) { Vertex3 vtx = v0;  v0 = v1; v1 = vtx; }

        // Only vertices are sorted here, because the UVs are not needed once the colour has been
        // read.
        if ( v2.screenY < v0.screenY ) { Vertex3 vtx = v2;  v2 = v0; v0 = vtx; }

        if ( v2.screenY < v1.screenY ) { Vertex3 vtx = v2;  v2 = v1; v1 = vtx; }

        if ( v0.screenY == v2.screenY ) return;

        int[] dd   = o.pixels;

        int dx00 = ( ( v2.screenX - v0.screenX ) << 12 ) / ( v2.screenY - v0.screenY );
        int dx01 = 0;

        if ( v1.screenY != v0.screenY )
        {
            dx01 = ( ( v1.screenX - v0.screenX ) << 12 ) / ( v1.screenY - v0.screenY );
        }

        int yy_tmp = v1.screenY;
        // The same zero-width test as ll in the textured routines, computed inline: the long edge
        // at v1's row minus v1.screenX, in whole pixels.
        if ( ( ( ( v0.screenX << 12 ) + dx00 * ( yy_tmp - v0.screenY ) - ( v1.screenX << 12 ) ) >> 12 ) == 0 ) return;

        x00 = x01 = ( v0.screenX << 12 );

        int y = v0.screenY;
        int y2 = ( v2.screenY >= o.height ) ? o.height : v2.screenY;

        for( ; y < y2; y++ )
        {
            if ( y == v1.screenY )
            {
                // Lower triangle
                if ( v2.screenY == v1.screenY ) break;

                x00 = ( v0.screenX << 12 ) + dx00*( v1.screenY - v0.screenY );
                x01 = ( v1.screenX << 12 );
                dx01 = ( ( v2.screenX - v1.screenX ) << 12 ) / ( v2.screenY - v1.screenY );
            }
            if ( y >= 0 )
            {
                // With no texture values to step, left clipping just clamps the start. The right
                // end stays exclusive, as in the textured routines.
                int rxStart = ( x00 > x01 ) ? x01 >> 12 : x00 >> 12;
                int rx = ( x00 > x01 ) ? x00 >> 12 : x01 >> 12;

                if ( rxStart < 0 )
                {
                    rxStart = 0;
                }

                if ( rx > o.width )
                {
                    rx = o.width ;
                }

                int rowindx = ( y ) * o.width ;
                int rx2 = rx  + rowindx;

                for(int cr=rxStart + rowindx; cr < rx2  ; ++cr )
                {
                    dd[cr] = color;
                }
            }

            x00 += dx00;
            x01 += dx01;
        }
    }

    /*
     Перспективная отрисовка треугольника: верхняя и нижняя части рисуются
     методами paintMiniTrianglePers_* по режиму flags
     */
    static final void paintPers( Renderer o, Texture src, Vertex3 v0, int v0u, int  v0v,
                                 Vertex3 v1, int v1u, int  v1v,
                                 Vertex3 v2, int v2u, int  v2v,
                                 int bgcolor, byte flags, int alpha, int st)
    {
        // Flag 8 needs no perspective because its colour is constant, so it goes straight to
        // paintAffine_8.
        if ( flags == 8 )
        {
            // см раздел для фона
            paintAffine_8(o, src, v0, v0u, v0v, v1, v1u, v1v, v2, v2u, v2v, bgcolor, 1);
            return;
        }

        int x00, u0, v0_, p00; // длинное ребро v0 -> v2
        int x01, u1, v1_, p01; // короткое ребро v0 -> v1, затем v1 -> v2
        int    tmp;

        // Sort vertices for Y.
        // v0, v1, v2 vertices in screen space.

        if ( v1.screenY < v0.screenY )
        {
            // The same three swaps as in the affine routines, keeping each UV pair with its
            // vertex.
            tmp = v0v; v0v = v1v; v1v = tmp;
            tmp = v0u; v0u = v1u; v1u = tmp;
            Vertex3 vtx = v0; v0 = v1; v1 = vtx;
        }

        if ( v2.screenY < v0.screenY )
        {
            tmp = v2u; v2u = v0u; v0u = tmp;
            tmp = v2v; v2v = v0v; v0v = tmp;
            Vertex3 vtx = v2; v2 = v0; v0 = vtx;
        }

        if ( v2.screenY < v1.screenY )
        {
            tmp = v2u; v2u = v1u; v1u = tmp;
            tmp = v2v; v2v = v1v; v1v = tmp;
            Vertex3 vtx = v2; v2 = v1; v1 = vtx;
        }

        if ( v0.screenY == v2.screenY ) return;

        // коэффициенты перспективы вершин по глубине
        int dd = ( v0.depth < 0 ) ? 262294 / ( -v0.depth + 150 ) : 262294 / 150;
        // dd, d0 and d1 belong to v0, v1 and v2, in that order. A negative depth gives 262294 /
        // (150 − depth): depth −50 gives 1311 and depth −850 gives 262. A depth of 0 or above
        // gives 262294 / 150 = 1748, the largest factor.
        int d0 = ( v1.depth < 0 ) ? 262294 / ( -v1.depth + 150 ) : 262294 / 150;
        int d1 = ( v2.depth < 0 ) ? 262294 / ( -v2.depth + 150 ) : 262294 / 150;

        // текстурные координаты, умноженные на коэффициент
        v0u = ( v0u * dd );
        v0v = ( v0v * dd );
        v1u = ( v1u * d0 );
        v1v = ( v1v * d0 );
        v2u = ( v2u * d1 );
        // Premultiplying makes u·p and p linear across the screen, and dividing their interpolated
        // values per pixel restores U and V. The product is later shifted left by 12, so u × p
        // must stay below 524288; at factor 1748 that allows U up to 299.
        v2v = ( v2v * d1 );

        // All long-edge slopes share dy. The perspective factor p gets its own slope, dp0, in the
        // same 12-bit format as X.
        int dy = v2.screenY - v0.screenY;
        int dx00 = ( ( v2.screenX - v0.screenX ) << 12 ) / dy;
        int dp0 = ( ( d1 - dd ) << 12 ) / dy;
        int du0 = ( ( v2u - v0u ) << 12 ) / dy;
        int dv0 = ( ( v2v - v0v ) << 12 ) / dy;

        int dx01 = 0;
        int dp1 = 0;
        int du1 = 0;
        int dv1 = 0;

        // Short-edge slopes for v0→v1; they stay 0 for a flat top, whose upper part then has no
        // rows.
        if ( v1.screenY != v0.screenY )
        {
            int dy1 = v1.screenY - v0.screenY;
            dx01 = ( ( v1.screenX - v0.screenX ) << 12 ) / dy1;
            dp1 = ( ( d0 - dd ) << 12 ) / dy1;
            du1 = ( ( v1u - v0u ) << 12 ) / dy1;
            dv1 = ( ( v1v - v0v ) << 12 ) / dy1;
        }

        // точка длинного ребра на высоте v1
        int yy_tmp = v1.screenY - v0.screenY;
        int x20 = ( v0.screenX << 12 ) + dx00 * yy_tmp;
        int p20 = ( dd << 12 ) + dp0 * yy_tmp;
        int u2 = ( v0u << 12 ) + du0 * yy_tmp;
        int v2_ = ( v0v << 12 ) + dv0 * yy_tmp;

        // ll is the signed span at v1's row in pixels, as in the affine routines. pl, ul and vl
        // are the per-pixel steps of p, u·p and v·p; they are constant over the triangle because
        // those quantities are linear in screen space.
        int ll = ( x20 - ( v1.screenX << 12 ) ) >> 12;
        if ( ll == 0 ) return;

        // приращения на пиксель по X
        int ul = ( u2 - ( v1u << 12 ) ) / ll;
        int vl = ( v2_ - ( v1v << 12 ) ) / ll;
        int pl = ( p20 - ( d0 << 12 ) ) / ll;

        // Both edges start at v0. These are start values only; each mini routine advances its own
        // copies row by row.
        x00 = x01 = ( v0.screenX << 12 );
        p01 = ( dd << 12 );
        u0 = u1 = ( v0u << 12 );
        v1_ = ( v0v << 12 );
        v0_ = v1_ + ( ( ( vl * x01 ) % 4096 ) >> 12 );
        p00 = p01 + ( ( ( pl * x01 ) % 4096 ) >> 12 );

        // Upper triangle
        if ( v1.screenY > 0 )
        {
            // Reached only when v1.screenY > 0; otherwise every row of the upper part lies above
            // the panel.
            int y = v0.screenY;
            // Top clipping moves every edge value forward by −y rows at once. For example, y = −5
            // adds 5 × dx00 to x00, so drawing starts at row 0 with the values that row would have
            // had.
            if ( y < 0 )
            {
                x00 -= dx00 * y;
                p00 -= dp0 * y;
                u0 -= du0 * y;
                v0_ -= dv0 * y;
                x01 -= dx01 * y;
                p01 -= dp1 * y;
                u1 -= du1 * y;
                v1_ -= dv1 * y;
                y = 0;
            }
            // The upper part ends before v1's row, which the lower part draws.
            int y2 = ( v1.screenY < o.height ) ? v1.screenY : o.height;
            // Cases 0–7 match paintAffine's flags. The upper and lower parts must dispatch the
            // same way, so a new mode needs a case in both switches.
            switch ( flags )
            {
                case 0 : paintMiniTrianglePers_0(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, st); break;
                case 1 : paintMiniTrianglePers_1(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, alpha, st); break;
                case 2 : paintMiniTrianglePers_2(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, st); break;
                case 3 : paintMiniTrianglePers_3(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, alpha, st); break;
                case 4 : paintMiniTrianglePers_4(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, st); break;
                case 5 : paintMiniTrianglePers_5(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, alpha, st); break;
                case 6 : paintMiniTrianglePers_5(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, alpha, st); break;
                case 7 : paintPers_glass(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, st); break;
                default : break;
            }
        }

        // Lower triangle
        if ( v2.screenY != v1.screenY && v2.screenY >= 0 )
        {
            // The lower part restarts from the long edge at v1's row (x20, p20, u2, v2_) and from
            // v1 itself. dx00, dp0, du0 and dv0 carry over because the long edge is the same line.
            x00 = x20;
            p00 = p20;
            u0 = u2;
            v0_ = v2_;
            x01 = ( v1.screenX << 12 );
            p01 = ( d0 << 12 );
            u1 = ( v1u << 12 );
            v1_ = ( v1v << 12 );

            // dy2 is positive here because the enclosing test excludes v2.screenY == v1.screenY
            // and sorting gives v2.screenY >= v1.screenY.
            int dy2 = v2.screenY - v1.screenY;
            dx01 = ( ( v2.screenX - v1.screenX ) << 12 ) / dy2;
            dp1 = ( ( d1 - d0 ) << 12 ) / dy2;
            du1 = ( ( v2u - v1u ) << 12 ) / dy2;
            dv1 = ( ( v2v - v1v ) << 12 ) / dy2;

            int y = v1.screenY;
            // The same top clipping as the upper part, for the case where v1 lies above the panel.
            if ( y < 0 )
            {
                x00 -= dx00 * y;
                p00 -= dp0 * y;
                u0 -= du0 * y;
                v0_ -= dv0 * y;
                x01 -= dx01 * y;
                p01 -= dp1 * y;
                u1 -= du1 * y;
                v1_ -= dv1 * y;
                y = 0;
            }
            // Like the upper part, the lower part stops at the panel height, so the mini routines
            // never index rows at or past o.height.
            int y2 = ( v2.screenY < o.height ) ? v2.screenY : o.height;
            switch ( flags )
            {
                case 0 : paintMiniTrianglePers_0(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, st); break;
                case 1 : paintMiniTrianglePers_1(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, alpha, st); break;
                case 2 : paintMiniTrianglePers_2(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, st); break;
                case 3 : paintMiniTrianglePers_3(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, alpha, st); break;
                case 4 : paintMiniTrianglePers_4(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, st); break;
                case 5 : paintMiniTrianglePers_5(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, alpha, st); break;
                case 6 : paintMiniTrianglePers_5(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, alpha, st); break;
                case 7 : paintPers_glass(o, src, y, y2, x00, p00, u0, v0_, x01, p01, u1, v1_, dx00, dp0, du0, dv0, dx01, dp1, du1, dv1, pl, ul, vl, bgcolor, st); break;
                default : break;
            }
        }
    }

    /*
     Отрисовка части треугольника между строками yStart и yEnd с перспективной
     коррекцией через каждые st пикселей; прозрачные тексели пропускаются
     */
    static final void paintMiniTrianglePers_0( Renderer o, Texture src, int yStart, int yEnd,
                                               int xA, int pA, int uA, int vA,
                                               int xB, int pB, int uB, int vB,
                                               int dxA, int dpA, int duA, int dvA,
                                               int dxB, int dpB, int duB, int dvB,
                                               int pl, int ul, int vl, int bgcolor, int st )
    {
        int[] argb = src.pixels;
        int texIndex = argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd = o.pixels;
        // st is the number of pixels between exact perspective divisions. ulStep, vlStep and
        // plStep advance the left-end values by one such block.
        int ulStep = ul * st;
        int vlStep = vl * st;
        int plStep = pl * st;

        for ( int y = yStart; y < yEnd; y++ )
        {
            int xLeft, xRight, uLeft, uRight, vLeft, vRight, pLeft, pRight;
            // Edges A and B are ordered per row as in the affine routines. The right-end values
            // are kept too, because the tail after the last full block interpolates toward the
            // exact value at the right end.
            if ( xA > xB )
            {
                xLeft = xB; xRight = xA;
                uLeft = uB; uRight = uA;
                vLeft = vB; vRight = vA;
                pLeft = pB; pRight = pA;
            }
            else
            {
                xLeft = xA; xRight = xB;
                uLeft = uA; uRight = uB;
                vLeft = vA; vRight = vB;
                pLeft = pA; pRight = pB;
            }
            // x >> 12 floors toward negative infinity, so a left end at −0.5 pixels becomes −1 and
            // is then clipped.
            int rxStart = xLeft >> 12;
            int rx = xRight >> 12;
            if ( rxStart < 0 )
            {
                uLeft -= ul * rxStart;
                vLeft -= vl * rxStart;
                pLeft -= pl * rxStart;
                rxStart = 0;
            }
            //  Right edge is clipped
            if ( rx > o.width )
            {
                // Pulling the right values back by the clipped pixel count makes the tail aim at
                // the texture value for column o.width. For example, rx 250 on a 240-wide panel
                // subtracts 10 × ul, 10 × vl and 10 × pl.
                int over = rx - o.width;
                uRight -= ul * over;
                vRight -= vl * over;
                pRight -= pl * over;
                rx = o.width;
            }
            // paintPers clamps yEnd to o.height, so this row offset stays inside the panel array.
            int rowindx = y * o.width;
            int cr = rxStart + rowindx;
            int rx2 = rx + rowindx;
            int count = rx2 - cr;
            // A zero left factor would make the division below fail, so the routine returns at
            // once, leaving this row and every later row of this part undrawn.
            if ( pLeft == 0 ) return;

            // Dividing the 12-bit-shifted u·p by p gives U again in 12-bit fixed point, and the
            // long cast keeps the shift from overflowing. Example: U 8 at factor 1311 gives uLeft
            // = 10488 << 12 and pLeft = 1311 << 12, and (uLeft << 12) / pLeft = 32768, which is
            // texel column 8.
            int texU = (int) ( ( (long) uLeft << 12 ) / pLeft );
            int texV = (int) ( ( (long) vLeft << 12 ) / pLeft );
            // Each pass covers st pixels: it computes the exact U and V at the block's end and
            // fills the block linearly. For example, st 12 and a 30-pixel span give two blocks (24
            // pixels) and a 6-pixel tail.
            for ( ; count >= st; count -= st )
            {
                uLeft += ulStep;
                vLeft += vlStep;
                pLeft += plStep;
                int nextU = (int) ( ( (long) uLeft << 12 ) / pLeft );
                int nextV = (int) ( ( (long) vLeft << 12 ) / pLeft );
                int stepU = ( nextU - texU ) / st;
                int stepV = ( nextV - texV ) / st;
                int end = cr + st;
                // The block is filled in groups of 12 pixels, so each group writes cr..cr+11 from
                // six texels, and texU advances by two steps per texel to cover both pixels it
                // paints.
                for ( ; cr < end; cr += 12 )
                {
                    // каждый тексель закрашивает два соседних пикселя
                    for ( int k = 0; k < 12; k += 2 )
                    {
                        texU += stepU << 1;
                        texV += stepV << 1;
                        int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                        if ( ( texCol & 0xFF000000 ) != 0 )
                        {
                            dd[cr + k] = texCol;
                            dd[cr + k + 1] = texCol;
                        }
                    }
                }
            }
            // The tail, shorter than st, steps one texel per pixel toward the exact value at the
            // right end, dividing by count instead of st.
            if ( count > 0 )
            {
                int nextU = (int) ( ( (long) uRight << 12 ) / pRight );
                int nextV = (int) ( ( (long) vRight << 12 ) / pRight );
                int stepU = ( nextU - texU ) / count;
                int stepV = ( nextV - texV ) / count;
                for ( ; cr < rx2; cr++ )
                {
                    texU += stepU;
                    texV += stepV;
                    int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    if ( ( texCol & 0xFF000000 ) != 0 )
                        dd[cr] = texCol;
                }
            }
            // Edge values advance once per row after drawing, whether or not the row had any
            // pixels.
            xA += dxA;
            pA += dpA;
            uA += duA;
            vA += dvA;
            xB += dxB;
            pB += dpB;
            uB += duB;
            vB += dvB;
        }
    }

    /*
     То же, что paintMiniTrianglePers_0, но тексель складывается с цветом alpha с насыщением
     */
    static final void paintMiniTrianglePers_1( Renderer o, Texture src, int yStart, int yEnd,
                                               int xA, int pA, int uA, int vA,
                                               int xB, int pB, int uB, int vB,
                                               int dxA, int dpA, int duA, int dvA,
                                               int dxB, int dpB, int duB, int dvB,
                                               int pl, int ul, int vl, int bgcolor, int alpha, int st )
    {
        // Same stepping as paintMiniTrianglePers_0, but blocks are filled in groups of 6 pixels,
        // three texels each.
        int[] argb = src.pixels;
        int texIndex = argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd = o.pixels;
        int ulStep = ul * st;
        int vlStep = vl * st;
        int plStep = pl * st;
        // tint is masked as in paintAffine_1, so the saturating add has a spare bit per channel.
        int tint = alpha & 0xFEFEFE;

        for ( int y = yStart; y < yEnd; y++ )
        {
            int xLeft, xRight, uLeft, uRight, vLeft, vRight, pLeft, pRight;
            if ( xA > xB )
            {
                xLeft = xB; xRight = xA;
                uLeft = uB; uRight = uA;
                vLeft = vB; vRight = vA;
                pLeft = pB; pRight = pA;
            }
            else
            {
                xLeft = xA; xRight = xB;
                uLeft = uA; uRight = uB;
                vLeft = vA; vRight = vB;
                pLeft = pA; pRight = pB;
            }
            int rxStart = xLeft >> 12;
            int rx = xRight >> 12;
            if ( rxStart < 0 )
            {
                uLeft -= ul * rxStart;
                vLeft -= vl * rxStart;
                pLeft -= pl * rxStart;
                rxStart = 0;
            }
            if ( rx > o.width )
            {
                int over = rx - o.width;
                uRight -= ul * over;
                vRight -= vl * over;
                pRight -= pl * over;
                rx = o.width;
            }
            int rowindx = y * o.width;
            int cr = rxStart + rowindx;
            int rx2 = rx + rowindx;
            int count = rx2 - cr;
            if ( pLeft == 0 ) return;

            int texU = (int) ( ( (long) uLeft << 12 ) / pLeft );
            int texV = (int) ( ( (long) vLeft << 12 ) / pLeft );
            for ( ; count >= st; count -= st )
            {
                uLeft += ulStep;
                vLeft += vlStep;
                pLeft += plStep;
                int nextU = (int) ( ( (long) uLeft << 12 ) / pLeft );
                int nextV = (int) ( ( (long) vLeft << 12 ) / pLeft );
                int stepU = ( nextU - texU ) / st;
                int stepV = ( nextV - texV ) / st;
                int end = cr + st;
                // The group loop moves cr by 6 until it reaches or passes end.
                for ( ; cr < end; cr += 6 )
                {
                    for ( int k = 0; k < 6; k += 2 )
                    {
                        texU += stepU << 1;
                        texV += stepV << 1;
                        int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                        int alphaBits = texCol & 0xFF000000;
                        if ( alphaBits != 0 )
                        {
                            int bufRGB = ( texCol & 0xFEFEFE ) + tint;
                            // The result is computed once per texel and stored to both pixels of
                            // the pair.
                            int result = alphaBits | ( bufRGB | ( ( bufRGB >> 8 ) & 0x10101 ) * 255 );
                            dd[cr + k] = result;
                            dd[cr + k + 1] = result;
                        }
                    }
                }
            }
            if ( count > 0 )
            {
                int nextU = (int) ( ( (long) uRight << 12 ) / pRight );
                int nextV = (int) ( ( (long) vRight << 12 ) / pRight );
                int stepU = ( nextU - texU ) / count;
                int stepV = ( nextV - texV ) / count;
                for ( ; cr < rx2; cr++ )
                {
                    texU += stepU;
                    texV += stepV;
                    int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    int alphaBits = texCol & 0xFF000000;
                    if ( alphaBits != 0 )
                    {
                        // Tail pixels get one texel each, with the same saturating add as the
                        // blocks.
                        int bufRGB = ( texCol & 0xFEFEFE ) + tint;
                        dd[cr] = alphaBits | ( bufRGB | ( ( bufRGB >> 8 ) & 0x10101 ) * 255 );
                    }
                }
            }
            xA += dxA;
            pA += dpA;
            uA += duA;
            vA += dvA;
            xB += dxB;
            pB += dpB;
            uB += duB;
            vB += dvB;
        }
    }

    /*
     То же, что paintMiniTrianglePers_0, но тексель складывается с фоном с насыщением
     */
    static final void paintMiniTrianglePers_2( Renderer o, Texture src, int yStart, int yEnd,
                                               int xA, int pA, int uA, int vA,
                                               int xB, int pB, int uB, int vB,
                                               int dxA, int dpA, int duA, int dvA,
                                               int dxB, int dpB, int duB, int dvB,
                                               int pl, int ul, int vl, int bgcolor, int st )
    {
        // Same stepping as paintMiniTrianglePers_1, with the texel added to the panel pixel
        // instead of a fixed tint.
        int[] argb = src.pixels;
        int texIndex = argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd = o.pixels;
        int ulStep = ul * st;
        int vlStep = vl * st;
        int plStep = pl * st;

        for ( int y = yStart; y < yEnd; y++ )
        {
            int xLeft, xRight, uLeft, uRight, vLeft, vRight, pLeft, pRight;
            if ( xA > xB )
            {
                xLeft = xB; xRight = xA;
                uLeft = uB; uRight = uA;
                vLeft = vB; vRight = vA;
                pLeft = pB; pRight = pA;
            }
            else
            {
                xLeft = xA; xRight = xB;
                uLeft = uA; uRight = uB;
                vLeft = vA; vRight = vB;
                pLeft = pA; pRight = pB;
            }
            int rxStart = xLeft >> 12;
            int rx = xRight >> 12;
            if ( rxStart < 0 )
            {
                uLeft -= ul * rxStart;
                vLeft -= vl * rxStart;
                pLeft -= pl * rxStart;
                rxStart = 0;
            }
            if ( rx > o.width )
            {
                int over = rx - o.width;
                uRight -= ul * over;
                vRight -= vl * over;
                pRight -= pl * over;
                rx = o.width;
            }
            int rowindx = y * o.width;
            int cr = rxStart + rowindx;
            int rx2 = rx + rowindx;
            int count = rx2 - cr;
            if ( pLeft == 0 ) return;

            int texU = (int) ( ( (long) uLeft << 12 ) / pLeft );
            int texV = (int) ( ( (long) vLeft << 12 ) / pLeft );
            for ( ; count >= st; count -= st )
            {
                uLeft += ulStep;
                vLeft += vlStep;
                pLeft += plStep;
                int nextU = (int) ( ( (long) uLeft << 12 ) / pLeft );
                int nextV = (int) ( ( (long) vLeft << 12 ) / pLeft );
                int stepU = ( nextU - texU ) / st;
                int stepV = ( nextV - texV ) / st;
                int end = cr + st;
                for ( ; cr < end; cr += 6 )
                {
                    for ( int k = 0; k < 6; k += 2 )
                    {
                        texU += stepU << 1;
                        texV += stepV << 1;
                        int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                        int alphaBits = texCol & 0xFF000000;
                        if ( alphaBits != 0 )
                        {
                            // Only the first pixel's background enters the sum. The second pixel
                            // of the pair receives the same result, and its own background is not
                            // read.
                            int bufRGB = ( texCol & 0xFEFEFE ) + ( dd[cr + k] & 0xFEFEFE );
                            int result = alphaBits | ( bufRGB | ( ( bufRGB >> 8 ) & 0x10101 ) * 255 );
                            dd[cr + k] = result;
                            dd[cr + k + 1] = result;
                        }
                    }
                }
            }
            if ( count > 0 )
            {
                int nextU = (int) ( ( (long) uRight << 12 ) / pRight );
                int nextV = (int) ( ( (long) vRight << 12 ) / pRight );
                int stepU = ( nextU - texU ) / count;
                int stepV = ( nextV - texV ) / count;
                for ( ; cr < rx2; cr++ )
                {
                    texU += stepU;
                    texV += stepV;
                    int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    int alphaBits = texCol & 0xFF000000;
                    if ( alphaBits != 0 )
                    {
                        // In the tail each pixel is summed with its own background.
                        int bufRGB = ( texCol & 0xFEFEFE ) + ( dd[cr] & 0xFEFEFE );
                        dd[cr] = alphaBits | ( bufRGB | ( ( bufRGB >> 8 ) & 0x10101 ) * 255 );
                    }
                }
            }
            xA += dxA;
            pA += dpA;
            uA += duA;
            vA += dvA;
            xB += dxB;
            pB += dpB;
            uB += duB;
            vB += dvB;
        }
    }

    /*
     То же, что paintMiniTrianglePers_0, но тексель смешивается с цветом bgcolor, доля цвета alpha / 255
     */
    static final void paintMiniTrianglePers_3( Renderer o, Texture src, int yStart, int yEnd,
                                               int xA, int pA, int uA, int vA,
                                               int xB, int pB, int uB, int vB,
                                               int dxA, int dpA, int duA, int dvA,
                                               int dxB, int dpB, int duB, int dvB,
                                               int pl, int ul, int vl, int bgcolor, int alpha, int st )
    {
        // Same stepping as paintMiniTrianglePers_1. bgcolor is the mix colour and alpha its
        // weight, both premultiplied once before the rows.
        int[] argb = src.pixels;
        int texIndex = argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd = o.pixels;
        int ulStep = ul * st;
        int vlStep = vl * st;
        int plStep = pl * st;
        // alpha1 + alpha = 255 keeps every weighted sum within 16 bits per channel, as in
        // paintAffine_3. With alpha 0, ab and gb stay 0 and only the texel's weighted colour
        // remains.
        int alpha1 = 255 - alpha;
        int ab = ( bgcolor & 0xFF00FF ) * alpha;
        int gb = ( bgcolor & 0xFF00 ) * alpha;

        for ( int y = yStart; y < yEnd; y++ )
        {
            int xLeft, xRight, uLeft, uRight, vLeft, vRight, pLeft, pRight;
            if ( xA > xB )
            {
                xLeft = xB; xRight = xA;
                uLeft = uB; uRight = uA;
                vLeft = vB; vRight = vA;
                pLeft = pB; pRight = pA;
            }
            else
            {
                xLeft = xA; xRight = xB;
                uLeft = uA; uRight = uB;
                vLeft = vA; vRight = vB;
                pLeft = pA; pRight = pB;
            }
            int rxStart = xLeft >> 12;
            int rx = xRight >> 12;
            if ( rxStart < 0 )
            {
                uLeft -= ul * rxStart;
                vLeft -= vl * rxStart;
                pLeft -= pl * rxStart;
                rxStart = 0;
            }
            if ( rx > o.width )
            {
                int over = rx - o.width;
                uRight -= ul * over;
                vRight -= vl * over;
                pRight -= pl * over;
                rx = o.width;
            }
            int rowindx = y * o.width;
            int cr = rxStart + rowindx;
            int rx2 = rx + rowindx;
            int count = rx2 - cr;
            if ( pLeft == 0 ) return;

            int texU = (int) ( ( (long) uLeft << 12 ) / pLeft );
            int texV = (int) ( ( (long) vLeft << 12 ) / pLeft );
            for ( ; count >= st; count -= st )
            {
                uLeft += ulStep;
                vLeft += vlStep;
                pLeft += plStep;
                int nextU = (int) ( ( (long) uLeft << 12 ) / pLeft );
                int nextV = (int) ( ( (long) vLeft << 12 ) / pLeft );
                int stepU = ( nextU - texU ) / st;
                int stepV = ( nextV - texV ) / st;
                int end = cr + st;
                for ( ; cr < end; cr += 6 )
                {
                    for ( int k = 0; k < 6; k += 2 )
                    {
                        texU += stepU << 1;
                        texV += stepV << 1;
                        int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                        int alphaBits = texCol & 0xFF000000;
                        if ( alphaBits != 0 )
                        {
                            // Computed once per texel and written to both pixels of the pair.
                            int result = alphaBits | ( ( ( ( texCol & 0xFF00FF ) * alpha1 + ab ) & 0xFF00FF00
                                                       | ( ( texCol & 0xFF00 ) * alpha1 + gb ) & 0xFF0000 ) >>> 8 );
                            dd[cr + k] = result;
                            dd[cr + k + 1] = result;
                        }
                    }
                }
            }
            if ( count > 0 )
            {
                int nextU = (int) ( ( (long) uRight << 12 ) / pRight );
                int nextV = (int) ( ( (long) vRight << 12 ) / pRight );
                int stepU = ( nextU - texU ) / count;
                int stepV = ( nextV - texV ) / count;
                for ( ; cr < rx2; cr++ )
                {
                    texU += stepU;
                    texV += stepV;
                    int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    int alphaBits = texCol & 0xFF000000;
                    if ( alphaBits != 0 )
                    {
                        dd[cr] = alphaBits | ( ( ( ( texCol & 0xFF00FF ) * alpha1 + ab ) & 0xFF00FF00
                                               | ( ( texCol & 0xFF00 ) * alpha1 + gb ) & 0xFF0000 ) >>> 8 );
                    }
                }
            }
            xA += dxA;
            pA += dpA;
            uA += duA;
            vA += dvA;
            xB += dxB;
            pB += dpB;
            uB += duB;
            vB += dvB;
        }
    }

    /*
     То же, что paintMiniTrianglePers_0, но с альфа-смешиванием по альфа-каналу текстуры
     */
    static final void paintMiniTrianglePers_4( Renderer o, Texture src, int yStart, int yEnd,
                                               int xA, int pA, int uA, int vA,
                                               int xB, int pB, int uB, int vB,
                                               int dxA, int dpA, int duA, int dvA,
                                               int dxB, int dpB, int duB, int dvB,
                                               int pl, int ul, int vl, int bgcolor, int st )
    {
        // Same stepping as paintMiniTrianglePers_0, but in groups of 3 pixels: one texel covers
        // two pixels and the next covers one, so each group advances U and V by three steps in
        // total.
        int[] argb = src.pixels;
        int texIndex = argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd = o.pixels;
        int ulStep = ul * st;
        int vlStep = vl * st;
        int plStep = pl * st;

        for ( int y = yStart; y < yEnd; y++ )
        {
            int xLeft, xRight, uLeft, uRight, vLeft, vRight, pLeft, pRight;
            if ( xA > xB )
            {
                xLeft = xB; xRight = xA;
                uLeft = uB; uRight = uA;
                vLeft = vB; vRight = vA;
                pLeft = pB; pRight = pA;
            }
            else
            {
                xLeft = xA; xRight = xB;
                uLeft = uA; uRight = uB;
                vLeft = vA; vRight = vB;
                pLeft = pA; pRight = pB;
            }
            int rxStart = xLeft >> 12;
            int rx = xRight >> 12;
            if ( rxStart < 0 )
            {
                uLeft -= ul * rxStart;
                vLeft -= vl * rxStart;
                pLeft -= pl * rxStart;
                rxStart = 0;
            }
            if ( rx > o.width )
            {
                int over = rx - o.width;
                uRight -= ul * over;
                vRight -= vl * over;
                pRight -= pl * over;
                rx = o.width;
            }
            int rowindx = y * o.width;
            int cr = rxStart + rowindx;
            int rx2 = rx + rowindx;
            int count = rx2 - cr;
            if ( pLeft == 0 ) return;

            int texU = (int) ( ( (long) uLeft << 12 ) / pLeft );
            int texV = (int) ( ( (long) vLeft << 12 ) / pLeft );
            for ( ; count >= st; count -= st )
            {
                uLeft += ulStep;
                vLeft += vlStep;
                pLeft += plStep;
                int nextU = (int) ( ( (long) uLeft << 12 ) / pLeft );
                int nextV = (int) ( ( (long) vLeft << 12 ) / pLeft );
                int stepU = ( nextU - texU ) / st;
                int stepV = ( nextV - texV ) / st;
                int end = cr + st;
                // cr moves by 3 per group until it reaches or passes end.
                for ( ; cr < end; cr += 3 )
                {
                    // первый тексель на два пикселя
                    texU += stepU << 1;
                    texV += stepV << 1;
                    int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    int texAlpha = ( texCol >> 24 ) & 0xFF;
                    if ( texAlpha != 0 )
                    {
                        // Only the first pixel's background is blended, and that result also
                        // replaces the second pixel.
                        int back = dd[cr];
                        int result = ( texAlpha << 24 ) | ( ( ( ( texCol & 0xFF00FF ) * texAlpha + ( back & 0xFF00FF ) * ( 255 - texAlpha ) ) & 0xFF00FF00
                                                            | ( ( texCol & 0xFF00 ) * texAlpha + ( back & 0xFF00 ) * ( 255 - texAlpha ) ) & 0xFF0000 ) >>> 8 );
                        dd[cr] = result;
                        dd[cr + 1] = result;
                    }
                    // второй тексель на один пиксель
                    texU += stepU;
                    texV += stepV;
                    texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    texAlpha = ( texCol >> 24 ) & 0xFF;
                    if ( texAlpha != 0 )
                    {
                        // The third pixel of the group blends with its own background.
                        int back = dd[cr + 2];
                        dd[cr + 2] = ( texAlpha << 24 ) | ( ( ( ( texCol & 0xFF00FF ) * texAlpha + ( back & 0xFF00FF ) * ( 255 - texAlpha ) ) & 0xFF00FF00
                                                            | ( ( texCol & 0xFF00 ) * texAlpha + ( back & 0xFF00 ) * ( 255 - texAlpha ) ) & 0xFF0000 ) >>> 8 );
                    }
                }
            }
            if ( count > 0 )
            {
                int nextU = (int) ( ( (long) uRight << 12 ) / pRight );
                int nextV = (int) ( ( (long) vRight << 12 ) / pRight );
                int stepU = ( nextU - texU ) / count;
                int stepV = ( nextV - texV ) / count;
                for ( ; cr < rx2; cr++ )
                {
                    texU += stepU;
                    texV += stepV;
                    int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    int texAlpha = ( texCol >> 24 ) & 0xFF;
                    if ( texAlpha != 0 )
                    {
                        int back = dd[cr];
                        dd[cr] = ( texAlpha << 24 ) | ( ( ( ( texCol & 0xFF00FF ) * texAlpha + ( back & 0xFF00FF ) * ( 255 - texAlpha ) ) & 0xFF00FF00
                                                        | ( ( texCol & 0xFF00 ) * texAlpha + ( back & 0xFF00 ) * ( 255 - texAlpha ) ) & 0xFF0000 ) >>> 8 );
                    }
                }
            }
            xA += dxA;
            pA += dpA;
            uA += duA;
            vA += dvA;
            xB += dxB;
            pB += dpB;
            uB += duB;
            vB += dvB;
        }
    }

    /*
     То же, что paintMiniTrianglePers_0, но тексель затемняется множителем (255 - alpha)
     */
    static final void paintMiniTrianglePers_5( Renderer o, Texture src, int yStart, int yEnd,
                                               int xA, int pA, int uA, int vA,
                                               int xB, int pB, int uB, int vB,
                                               int dxA, int dpA, int duA, int dvA,
                                               int dxB, int dpB, int duB, int dvB,
                                               int pl, int ul, int vl, int bgcolor, int alpha, int st )
    {
        // Same stepping as paintMiniTrianglePers_1. shade = 255 − alpha is the channel multiplier,
        // as in paintAffine_5.
        int[] argb = src.pixels;
        int texIndex = argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd = o.pixels;
        int ulStep = ul * st;
        int vlStep = vl * st;
        int plStep = pl * st;
        int shade = 255 - alpha;

        for ( int y = yStart; y < yEnd; y++ )
        {
            int xLeft, xRight, uLeft, uRight, vLeft, vRight, pLeft, pRight;
            if ( xA > xB )
            {
                xLeft = xB; xRight = xA;
                uLeft = uB; uRight = uA;
                vLeft = vB; vRight = vA;
                pLeft = pB; pRight = pA;
            }
            else
            {
                xLeft = xA; xRight = xB;
                uLeft = uA; uRight = uB;
                vLeft = vA; vRight = vB;
                pLeft = pA; pRight = pB;
            }
            int rxStart = xLeft >> 12;
            int rx = xRight >> 12;
            if ( rxStart < 0 )
            {
                uLeft -= ul * rxStart;
                vLeft -= vl * rxStart;
                pLeft -= pl * rxStart;
                rxStart = 0;
            }
            if ( rx > o.width )
            {
                int over = rx - o.width;
                uRight -= ul * over;
                vRight -= vl * over;
                pRight -= pl * over;
                rx = o.width;
            }
            int rowindx = y * o.width;
            int cr = rxStart + rowindx;
            int rx2 = rx + rowindx;
            int count = rx2 - cr;
            if ( pLeft == 0 ) return;

            int texU = (int) ( ( (long) uLeft << 12 ) / pLeft );
            int texV = (int) ( ( (long) vLeft << 12 ) / pLeft );
            for ( ; count >= st; count -= st )
            {
                uLeft += ulStep;
                vLeft += vlStep;
                pLeft += plStep;
                int nextU = (int) ( ( (long) uLeft << 12 ) / pLeft );
                int nextV = (int) ( ( (long) vLeft << 12 ) / pLeft );
                int stepU = ( nextU - texU ) / st;
                int stepV = ( nextV - texV ) / st;
                int end = cr + st;
                for ( ; cr < end; cr += 6 )
                {
                    for ( int k = 0; k < 6; k += 2 )
                    {
                        texU += stepU << 1;
                        texV += stepV << 1;
                        int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                        int alphaBits = texCol & 0xFF000000;
                        if ( alphaBits != 0 )
                        {
                            // Example: alpha 0 gives shade 255, and red 200 becomes 200 × 255 >> 8
                            // = 199.
                            int result = alphaBits | ( ( ( texCol & 0xFF00FF ) * shade & 0xFF00FF00
                                                       | ( texCol & 0xFF00 ) * shade & 0xFF0000 ) >>> 8 );
                            dd[cr + k] = result;
                            dd[cr + k + 1] = result;
                        }
                    }
                }
            }
            if ( count > 0 )
            {
                int nextU = (int) ( ( (long) uRight << 12 ) / pRight );
                int nextV = (int) ( ( (long) vRight << 12 ) / pRight );
                int stepU = ( nextU - texU ) / count;
                int stepV = ( nextV - texV ) / count;
                for ( ; cr < rx2; cr++ )
                {
                    texU += stepU;
                    texV += stepV;
                    int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    int alphaBits = texCol & 0xFF000000;
                    if ( alphaBits != 0 )
                    {
                        dd[cr] = alphaBits | ( ( ( texCol & 0xFF00FF ) * shade & 0xFF00FF00
                                               | ( texCol & 0xFF00 ) * shade & 0xFF0000 ) >>> 8 );
                    }
                }
            }
            xA += dxA;
            pA += dpA;
            uA += duA;
            vA += dvA;
            xB += dxB;
            pB += dpB;
            uB += duB;
            vB += dvB;
        }
    }

    /*
     Перспективная отрисовка стеклом: красный и зелёный каналы текстуры
     смещают выборку пикселя из уже нарисованного изображения
     */
    static final void paintPers_glass( Renderer o, Texture src, int yStart, int yEnd,
                                       int xA, int pA, int uA, int vA,
                                       int xB, int pB, int uB, int vB,
                                       int dxA, int dpA, int duA, int dvA,
                                       int dxB, int dpB, int duB, int dvB,
                                       int pl, int ul, int vl, int bgcolor, int st )
    {
        // Same stepping as paintMiniTrianglePers_0, but with one texel per pixel. The texel is not
        // drawn; it decides which panel pixel is copied to cr.
        int[] argb = src.pixels;
        int texIndex = argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd = o.pixels;
        // scanline scales the shift with the panel size: a 240×320 panel gives 50 × 560 / 560 =
        // 50, and a 120×160 panel gives 25.
        int scanline = 50 * ( o.getWidth() + o.getHeight() ) / 560;
        int ulStep = ul * st;
        int vlStep = vl * st;
        int plStep = pl * st;

        for ( int y = yStart; y < yEnd; y++ )
        {
            int xLeft, xRight, uLeft, uRight, vLeft, vRight, pLeft, pRight;
            if ( xA > xB )
            {
                xLeft = xB; xRight = xA;
                uLeft = uB; uRight = uA;
                vLeft = vB; vRight = vA;
                pLeft = pB; pRight = pA;
            }
            else
            {
                xLeft = xA; xRight = xB;
                uLeft = uA; uRight = uB;
                vLeft = vA; vRight = vB;
                pLeft = pA; pRight = pB;
            }
            int rxStart = xLeft >> 12;
            int rx = xRight >> 12;
            if ( rxStart < 0 )
            {
                uLeft -= ul * rxStart;
                vLeft -= vl * rxStart;
                pLeft -= pl * rxStart;
                rxStart = 0;
            }
            if ( rx > o.width )
            {
                int over = rx - o.width;
                uRight -= ul * over;
                vRight -= vl * over;
                pRight -= pl * over;
                rx = o.width;
            }
            int rowindx = y * o.width;
            int cr = rxStart + rowindx;
            int rx2 = rx + rowindx;
            int count = rx2 - cr;
            if ( pLeft == 0 ) return;

            int texU = (int) ( ( (long) uLeft << 12 ) / pLeft );
            int texV = (int) ( ( (long) vLeft << 12 ) / pLeft );
            for ( ; count >= st; count -= st )
            {
                uLeft += ulStep;
                vLeft += vlStep;
                pLeft += plStep;
                int nextU = (int) ( ( (long) uLeft << 12 ) / pLeft );
                int nextV = (int) ( ( (long) vLeft << 12 ) / pLeft );
                int stepU = ( nextU - texU ) / st;
                int stepV = ( nextV - texV ) / st;
                int end = cr + st;
                // Unlike the other mini routines, the block is walked one pixel at a time, so cr
                // stops exactly at end.
                for ( ; cr < end; cr++ )
                {
                    texU += stepU;
                    texV += stepV;
                    int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    // Red and green each shift the source by (channel - 128) * scanline / 200, and
                    // 128 means no shift. With scanline 50, red 0 gives -32 entries and red 255
                    // gives 31. The red term moves along the row; each unit of the green term
                    // moves the source by one row, o.getWidth() entries.
                    int ind = cr + ( ( texCol >> 16 & 255 ) - 128 ) * scanline / 200
                                 + ( ( texCol >> 8 & 255 ) - 128 ) * scanline / 200 * o.getWidth();
                    // Clamping keeps the source index inside the array, so shifts past either end
                    // copy the first or the last pixel.
                    if ( ind >= o.getPixels().length ) ind = o.getPixels().length - 1;
                    if ( ind < 0 ) ind = 0;
                    // dd is both source and destination. A source already passed in scan order
                    // holds its new value; a source not yet reached still holds the old one.
                    dd[cr] = dd[ind];
                }
            }
            // The tail steps toward the exact right-end value, as in the other mini routines, with
            // one texel per pixel.
            if ( count > 0 )
            {
                int nextU = (int) ( ( (long) uRight << 12 ) / pRight );
                int nextV = (int) ( ( (long) vRight << 12 ) / pRight );
                int stepU = ( nextU - texU ) / count;
                int stepV = ( nextV - texV ) / count;
                for ( ; cr < rx2; cr++ )
                {
                    texU += stepU;
                    texV += stepV;
                    int texCol = argb[texIndex & ( ( ( texV >> 12 ) << sh_wd ) + ( texU >> 12 ) )];
                    int ind = cr + ( ( texCol >> 16 & 255 ) - 128 ) * scanline / 200
                                 + ( ( texCol >> 8 & 255 ) - 128 ) * scanline / 200 * o.getHeight();
                    if ( ind >= o.getPixels().length ) ind = o.getPixels().length - 1;
                    if ( ind < 0 ) ind = 0;
                    dd[cr] = dd[ind];
                }
            }
            xA += dxA;
            pA += dpA;
            uA += duA;
            vA += dvA;
            xB += dxB;
            pB += dpB;
            uB += duB;
            vB += dvB;
        }
    }

    /*
      Отрисовка при помощи стекла: красный и зелёный каналы текселя
      смещают выборку пикселя из уже нарисованного изображения
     */
    static final void paint_glass( Renderer o, Texture src, Vertex3 v0, int v0u, int  v0v,
                                   Vertex3 v1, int v1u, int  v1v,
                                   Vertex3 v2, int v2u, int  v2v,
                                   int cfg1, int cfg2 )
    {
        // Affine form of the glass copy, reached through flag 7 of paintAffine. The scan is that
        // of paintAffine_0, and the texel selects a source pixel instead of being drawn.
        int x00, u0, v0_, x01, u1, v1_, x20, u2, v2_, x21, u3, v3_;
        int    tmp;

        // Sort vertices for Y.
        // v0, v1, v2 vertices in screen space.

        if ( v1.screenY < v0.screenY )
        {
            tmp = v0v;
            v0v = v1v;
            v1v = tmp;

            tmp = v0u;
            v0u = v1u;
            v1u = tmp;

            Vertex3 vtx = v0;
            v0 = v1;
            v1 = vtx;
        }

        if ( v2.screenY < v0.screenY )
        {
            tmp = v2u;
            v2u = v0u;
            v0u = tmp;

            tmp = v2v;
            v2v = v0v;
            v0v = tmp;

            Vertex3 vtx = v2;
            v2 = v0;
            v0 = vtx;
        }

        if ( v2.screenY < v1.screenY )
        {
            tmp = v2u;
            v2u = v1u;
            v1u = tmp;

            tmp = v2v;
            v2v = v1v;
            v1v = tmp;

            Vertex3 vtx = v2;
            v2 = v1;
            v1 = vtx;
        }

        if ( v0.screenY == v2.screenY ) return;

        int[] argb     = src.pixels;
        int     texIndex =   argb.length - 1;
        int sh_wd = src.widthShift;
        int[] dd   = o.pixels;

        // сила смещения зависит от размера панели
        int scanline = 50*(o.getWidth() + o.getHeight())/560;

        x00 = x01 = x20 = ( v0.screenX << 12 );
        u0 = u1 = u2 = ( v0u << 12 );
        v0_ = v1_ = v2_ = ( v0v << 12 );

        int dx00 = ( ( v2.screenX - v0.screenX ) << 12 ) / ( v2.screenY - v0.screenY );
        int du0 = ( ( v2u - v0u ) << 12 ) / ( v2.screenY - v0.screenY );
        int dv0 = ( ( v2v - v0v ) << 12 ) / ( v2.screenY - v0.screenY );
        int dx01 = 0;
        int du1 = 0;
        int dv1 = 0;

        if ( v1.screenY != v0.screenY )
        {
            dx01 = ( ( v1.screenX - v0.screenX ) << 12 ) / ( v1.screenY - v0.screenY );
            du1 = ( ( v1u - v0u ) << 12 ) / ( v1.screenY - v0.screenY );
            dv1 = ( ( v1v - v0v ) << 12 ) / ( v1.screenY - v0.screenY );
        }

        int yy_tmp = v1.screenY;
        x20 += dx00 * ( yy_tmp - v0.screenY );
        u2 += du0 * ( yy_tmp - v0.screenY );
        v2_ += dv0 * ( yy_tmp - v0.screenY );
        x21 = ( v1.screenX << 12 );
        u3 = ( v1u << 12 );
        v3_ = ( v1v << 12 );

        int ll = ( x20 - x21 ) >> 12;
        if ( ll == 0 ) return;

        int ul = ( u2 - u3 ) / ll;
        int vl = ( v2_ - v3_ ) / ll;

        // Rows are walked from v0 to v2 exactly as in paintAffine_0, including the edge switch at
        // v1's row.
        int y = v0.screenY;
        int y2 = ( v2.screenY >= o.height ) ? o.height : v2.screenY;

        for( ; y < y2; y++ )
        {
            if ( y == v1.screenY )
            {
                // Lower triangle
                if ( v2.screenY == v1.screenY ) break;

                x00 = ( v0.screenX << 12 ) + dx00*( v1.screenY - v0.screenY );
                u0 = ( v0u << 12 ) + du0*( v1.screenY - v0.screenY );
                v0_ = ( v0v << 12 ) + dv0*( v1.screenY - v0.screenY );

                x01 = ( v1.screenX << 12 );
                u1 = ( v1u << 12 );
                v1_ = ( v1v << 12 );

                dx01 = ( ( v2.screenX - v1.screenX ) << 12 ) / ( v2.screenY - v1.screenY );
                du1 = ( ( v2u - v1u ) << 12 ) / ( v2.screenY - v1.screenY );
                dv1 = ( ( v2v - v1v ) << 12 ) / ( v2.screenY - v1.screenY );
            }
            if ( y >= 0 )
            {
                int rx, du, dv, rxStart;

                if ( x00 > x01 )
                {
                    rxStart = x01 >> 12;
                    rx = x00 >> 12;
                    du = u1;
                    dv = v1_;
                }
                else
                {
                    rxStart = x00 >> 12;
                    rx = x01 >> 12;
                    du = u0;
                    dv = v0_;
                }
                if ( rxStart < 0 )
                {
                    du -= ul * rxStart;
                    dv -= vl * rxStart;
                    rxStart = 0;
                }

                if ( rx > o.width )
                {
                    rx = o.width ;
                }

                int rowindx = ( y ) * o.width ;
                int rx2 = rx  + rowindx;

                int texU = du - ul;
                int texV = dv - vl;
                for(int cr=rxStart + rowindx; cr < rx2  ; cr += 1 )
                {
                    texU += ul;
                    texV += vl;

                    // Transparent texels are not skipped: every pixel in the span is replaced,
                    // since the texel only sets the offset. A texel with red 128 and green 128
                    // copies the pixel onto itself.
                    int texCol= argb[texIndex & (((texV >> 12) << sh_wd) + (texU >> 12))];

                    // индекс = текущий индекс + смещение по красному (X) и зелёному (Y) каналу
                    int ind = (cr + (((texCol >> 16 & 255) - 128) * scanline / 200 )+( ((texCol >> 8 & 255)- 128 ) * scanline / 200  * o.getWidth() ));
                    // Same clamp as paintPers_glass, bounded by the length of o.getPixels().
                    if( ind  >= o.getPixels().length )   ind = o.getPixels().length -1;
                    if( ind < 0 )   ind = 0;
                    // Reading from the array being written makes the result depend on scan order,
                    // as in paintPers_glass.
                    dd[cr] = dd[ind];
                }
            }

            x00 += dx00;
            u0 += du0;
            v0_ += dv0;

            x01 += dx01;
            u1 += du1;
            v1_ += dv1;
        }
    }

    /**
     * With halfSize set and Settings.halfTextures equal to 1, the image is halved in both sizes
     * before reading, so width and height describe the scaled image.
     */
    private Texture( Image image, boolean  halfSize )
    {
        // при Settings.halfTextures == 1 изображение уменьшается вдвое
        if(halfSize && Settings.halfTextures==1 )
            image = GameConfig.scaleImage(image, image.getWidth()/2,image.getHeight()/2);

        // filtered starts false and setFiltered can change it later.
        filtered = false;

        // Sizes are read after any scaling, so they match the pixel data read below.
        width = image.getWidth();
        height = image.getHeight();

        // Paint methods use this shift for row offsets, which match the row-major data only when
        // width is a power of two.
        widthShift = log2( width );

        // width × height entries, filled row-major by getRGB with scan length width, so entry y ×
        // width + x holds pixel (x, y) as ARGB.
        pixels = new int[ width * height ];

        image.getRGB( pixels, 0, width, 0, 0, width, height);
    }

    // возвращает степень двойки, равную value, иначе 0
    private static int log2( int value )
    {
        // value >> i equals 1 only when i is the index of the highest set bit, and the second test
        // accepts value only if that is its only set bit. Example: 64 returns 6, while 48 reaches
        // i = 5 and fails 32 == 48. Zero and negative values never match.
        for ( int i=0; i<32; i++ )
        {
            if ( ( value >> i ) == 1 ){
                if ( ( 1 << i ) == value ) {  return i; }
            }
        }
        // Value 1 also returns 0, so this result alone does not tell a width of 1 from a width
        // that is not a power of two.
        return 0;
    }

    /**
     * Returns the field's array itself, so writes through it change the texture's pixels.
     */
    public int[] getPixels() { return pixels; }

    public int getInterp() {
        return interp;
    }

    public void setInterp(int d) {
        this.interp = d;
    }

    public void setFiltered(boolean b ) {
        filtered = b;
    }

    /**
     * data is passed to Image.createImage(String), which reads an image resource by that name. The
     * texture keeps the image's full size.
     */
    public static Texture load( String data )
    {
        try {
            // Any Throwable, including the IOException that createImage can throw, is handed to
            // SilentEvil.sneakyThrow and its result is thrown, so load declares no checked
            // exception.
            return new Texture(Image.createImage(data), false  );
        } catch (Throwable thrown) {
            throw SilentEvil.sneakyThrow(thrown);
        }
    }

    /**
     * Like load, but with halfSize true, so the image is halved in both sizes when
     * Settings.halfTextures is 1.
     */
    public static Texture loadScaled( String data )
    {
        try {
            return new Texture(Image.createImage(data), true  );
        } catch (Throwable thrown) {
            throw SilentEvil.sneakyThrow(thrown);
        }
    }

}
