/*
 * Downloads or deletes map tiles covering the rectangle between two corner samples. The
 * constructor lists one row per atlas map, each with a size estimate and tile count, plus one row
 * for the default tile service when one is registered. runTask then walks, for each row, the tile
 * grid spanned by the corners. With silent set it deletes tile files that exist; otherwise it
 * fetches missing ones through MapDataStore, advancing that row's gauge per tile.
 */
package app.map;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.data.FileUtils;
import shared.onyx.data.MapDataStore;
import shared.onyx.lang.StringTable;
import shared.onyx.service.ServiceLocator;
import shared.onyx.service.TileService;
import shared.onyx.app.Log;
import shared.onyx.app.MathUtils;
import shared.onyx.app.StringUtils;

import fendelor.map.data.Atlas;
import fendelor.map.data.MapLicense;

public class MapTileLoader extends BackgroundTask
{
  private AltitudeSample[] corners;
  private AtlasEntry[] tiles;

  public MapTileLoader(AltitudeSample[] corners, Atlas atlas, boolean onlyDelete)
  {
    super(onlyDelete ? StringTable.DELETE_MAPS_TITLE : StringTable.LOAD_MAPS_TITLE, !onlyDelete);
    this.corners = corners;

    tiles = atlas.getEntries();

    // Atlas entries are listed only when this flag bit is set; otherwise count is 0 and at most
    // the service row is added.
    boolean hasTiles = (atlas.flags & 4) != 0;

    int count = hasTiles ? tiles.length : 0;

    // One more row than there are atlas entries is reserved for the service.
    setItemCount(count + 1);

    for (int i = 0; i < count; i++)
    {
      // Entries are added in reverse, so item 0 is the last atlas entry. runTask walks the
      // tiles in the same reversed order.
      addTileEntry(i, tiles[count - i - 1], null);
    }

    if (ServiceLocator.getDefault() != null)
    {
      addTileEntry(count, null, StringTable.SERVICE_TILES);
    }
  }

  private void addTileEntry(int index, AtlasEntry tile, String label)
  {
    String tileLabel = label;
    int[] tileCount = new int[1];
    String estimatedSize;
    if (tile == null)
    {
      // Without a map no estimate is possible, so the service row gets a fixed text and a tile
      // count of 0.
      estimatedSize = "< 1.0MB";
    }
    else
    {
      if (label == null)
      {
        tileLabel = tile.name;
      }
      estimatedSize = estimateSize(tile.getMap(), tileCount);
    }

    // The service row differs only in the sixth addItem argument.
    if (label != StringTable.SERVICE_TILES)
    {
      addItem(index, tileLabel + " (" + estimatedSize + ")", null,
        tileCount[0], true, true, null, null);
    }
    else
    {
      addItem(index, tileLabel + " (" + estimatedSize + ")", null,
        tileCount[0], true, false, null, null);
    }
  }

  private String estimateSize(MapLicense map, int[] tileCount)
  {
    int[] minXy = map.toPixel(corners[0]);
    int[] maxXy = map.toPixel(corners[1]);

    // Estimate tile size (MegaPixel)
    float width = MathUtils.abs(minXy[0] - maxXy[0]);
    float height = MathUtils.abs(minXy[1] - maxXy[1]);

    int temp = map.getTileScheme().tileSize;
    int dpi = temp * temp;
    int tileSizeKb = dpi / 2;
    // Worked example: with 256-pixel tiles dpi is 65536 and tileSizeKb 32768; a 1024 by 512 pixel
    // area gives count 8 and size 8 / 1000000 * 32768 ≈ 0.26, shown as "< 1.0MB".
    double count = Math.ceil(width * height / dpi);
    double size = (count / 1000000) * tileSizeKb;

    if (tileCount != null && tileCount.length > 0)
    {
      tileCount[0] = (int)count;
    }

    return size < 1
      ? "< 1.0MB"
      : "ca." + StringUtils.formatDecimal(size, 1) + " MB";
  }

  @Override
  public void runTask() throws Exception
  {
    // Atlas rows exist only when the atlas flags allow tiles; the last row is the service's.
    for (int i = 0; i < count - 1; i++)
    {
      final MapLicense license = tiles[tiles.length - i - 1].getMap();
      final String label = StringUtils.normalizePath(FileUtils.parentPath(license.getFileName()));
      int[] minXy = license.toPixel(corners[0]);
      int[] maxXy = license.toPixel(corners[1]);

      int tileSize = license.getTileScheme().tileSize;

      // Pixel corners are divided by the tile size to get tile indices; their order is sorted out
      // in addTileRange.
      addTileRange(i, minXy[0] / tileSize, minXy[1] / tileSize,
        maxXy[0] / tileSize, maxXy[1] / tileSize,
        new TileLabelSource()
        {
          @Override
          public String labelFor(int x, int y)
          {
            return license.getTileScheme().tileFile(label, x, y);
          }

          @Override
          public String pathFor(int x, int y)
          {
            return license.getTileScheme().tileUrl(x, y);
          }
        }
      );
    }

    final TileService service = ServiceLocator.getDefault();

    // The service converts corners to tile indices itself and gives no download path, so pathFor
    // returns null.
    if (service != null)
    {
      int[] topLeft = service.toTile(corners[0]);
      int[] bottomRight = service.toTile(corners[1]);

      addTileRange(count - 1,
        topLeft[0], topLeft[1],
        bottomRight[0], bottomRight[1],
        new TileLabelSource()
        {
          @Override
          public String labelFor(int x, int y)
          {
            return service.tileFile(x, y);
          }

          @Override
          public String pathFor(int x, int y)
          {
            return null;
          }
        }
      );
    }
  }

  private void addTileRange(int gauge, int x0, int y0, int x1, int y1, TileLabelSource labelSource) throws Exception
  {
    // Corners may come in either order; for example x0 5 and x1 2 are swapped, so x runs from 2 to
    // 5 inclusive.
    int x0a, y0a, x1a, y1a;
    if (x0 > x1)
    {
      x0a = x1; x1a = x0;
    }
    else
    {
      x0a = x0; x1a = x1;
    }

    if (y0 > y1)
    {
      y0a = y1; y1a = y0;
    }
    else
    {
      y0a = y0; y1a = y1;
    }

    int ok = 0;
    int errors = 0;

    for (int x = x0a; x <= x1a; x++)
    {
      for (int y = y0a; y <= y1a; y++)
      {
        // Checked before every tile, so unchecking the row or cancelling stops each column at its
        // first remaining tile; the break leaves only the y loop.
        if (!infoItems[gauge].isSelected(0) || isCancelled())
        {
          break;
        }

        gauges[gauge].setValue(++ok);
        String label = labelSource.labelFor(x, y);
        String resourceUri = labelSource.pathFor(x, y);

        if (FileUtils.exists(label))
        {
          if (silent)
          {
            try
            {
              FileUtils.delete(label);
            }
            catch (Exception e)
            {
              Log.writeLine("MAP DELETE ERROR!!!");
            }
          }
          limit++;
        }
        else if (!silent)
        {
          total++;

          try
          {
            if (MapDataStore.getInstance().loadResource(label, resourceUri, -1, null) == null)
            {
              errors++;
            }
            else
            {
              // A success resets errors, so only consecutive failures count toward the limit.
              completed++; errors = 0;
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();

            // Null results and exceptions both add to errors; the exception is rethrown once more
            // than 10 failures occur in a row, for example 10 null results followed by one
            // exception.
            if (++errors > 10) throw e;
          }
        }
      }
    }
  }

  @Override
  public void onFinished(boolean silent)
  {
  }

  public interface TileLabelSource
  {
    String labelFor(int x, int y);
    String pathFor(int x, int y);
  }
}
