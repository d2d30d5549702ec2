package app.slots;

// A slot holding an item at an index.
public final class Slot {
   public final Item item;

   public Slot(int index) {
      this.item = new Item(index);
   }

   public static final class Item {
      public final int index;

      public Item(int index) {
         this.index = index;
      }
   }
}
