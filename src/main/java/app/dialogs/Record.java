package app.dialogs;

// A named file entry with its use count and size.
public final class Record {
   public final String name;
   public final String path;
   public final int count;
   public final int size;

   public Record(String name, String path, int count, int size) {
      this.name = name;
      this.path = path;
      this.count = count;
      this.size = size;
   }
}
