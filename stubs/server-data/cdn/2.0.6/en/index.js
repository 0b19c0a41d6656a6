// index.js of cdn/2.0.6/en: the game's script itself is not part of the server stand-in.
