package g1;

import java.time.LocalDateTime;

// Stand-in for the extractor's date of an item, as the site gives it (no zone).
public final class DateTime {
   public final LocalDateTime h;

   public DateTime(LocalDateTime h) {
      this.h = h;
   }
}
