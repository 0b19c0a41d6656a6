// index.js of cdn/0.0.0/res/en: the game's script itself is not part of the server stand-in.
