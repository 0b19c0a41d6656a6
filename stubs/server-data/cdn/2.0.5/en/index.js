// index.js of cdn/2.0.5/en: the game's script itself is not part of the server stand-in.
