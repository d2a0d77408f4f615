package assets

/** Reads the bundled chat assets for the mock chat API. */
class ChatAssetReader
