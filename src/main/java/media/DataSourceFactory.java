package media;

/** The extractors for every container ExoPlayer reads. */
public class DataSourceFactory extends extractor.DataSourceFactory {
}
