package X0;

// Stand-in for the extractor's media formats, known by their MIME type.
public enum j_2 {
   MPEG_4("video/mp4"), M4A("audio/mp4");

   final String mime;

   j_2(String mime) {
      this.mime = mime;
   }

   public static j_2 of(String mimeType) {
      for (j_2 f : values()) if (mimeType.startsWith(f.mime)) return f;
      return null;
   }
}
